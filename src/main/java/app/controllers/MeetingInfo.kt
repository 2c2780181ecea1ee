/*
 * Holds a meeting's auth token, config and base URL plus session fields that are set later.
 */
package app.controllers

internal data class MeetingInfo(
    val authToken: String,
    val config: MeetingConfig,
    val baseUrl: String,
) {
    var overrideEnabled: Boolean = false
    var meetingId: String? = null
    var sessionId: String? = null
    var presetName: String? = null
    var name: String? = null
    var displayFallback: String? = "GROUP_CALL"

    /**
     * If overrideEnabled is true, meetingId is used even when presetName is set; if the chosen
     * field is null, the result is "" with no fallback to the other field.
     */
    val displayName: String
        get() = (if (overrideEnabled) meetingId else presetName) ?: ""
}
