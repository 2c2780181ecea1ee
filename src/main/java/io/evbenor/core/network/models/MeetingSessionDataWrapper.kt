/*
 * Serializable model pairing a success flag with the MeetingSessionData carried in its data field.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class MeetingSessionDataWrapper(
    val success: Boolean,
    val data: MeetingSessionData
)
