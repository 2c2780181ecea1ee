/*
 * Serializable model that holds MeetingSessionData under session and is nested in
 * MeetingSessionDataResponseV1.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataWrapperV1(
    val session: MeetingSessionData
)
