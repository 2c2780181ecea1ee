package observability

import kotlinx.serialization.Serializable

/**
 * Body of the REST logs call: the meeting's metadata and one batch of entries.
 */
@Serializable
data class LogsPayload(
    val meetingMetadata: MeetingMetaData,
    val logs: List<Map<String, String?>>,
    val serviceName: String
)
