/*
 * Serializable model whose single data field nests MeetingSessionDataWrapperV1, which in turn
 * holds the session.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataResponseV1 (
    val data: MeetingSessionDataWrapperV1
)
