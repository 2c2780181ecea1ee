package app.model

/**
 * The recording that the REST API started or reports as active.
 */
data class RecordingInfo(val id: String)
