package observability

import kotlinx.serialization.Serializable

/**
 * Sent with every log batch to tell which peer, room and device the logs come from.
 */
@Serializable
data class MeetingMetaData(
    val peerId: String,
    val roomName: String,
    val organizationId: String,
    val sdkVersion: String,
    val isMobile: Boolean,
    val platform: String,
    val osName: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceInfo: String,
    val sdkName: String
)
