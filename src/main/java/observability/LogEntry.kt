package observability

/**
 * One queued log line; n is its running number, time the platform's UTC timestamp.
 */
data class LogEntry(
    val n: Int,
    val message: String,
    val time: String,
    val level: LogLevel,
    val props: Map<String, String?>?
) {
    /**
     * Flat attributes of the entry; props come after the fixed keys and may not replace them.
     */
    fun toPayload(): Map<String, String?> =
        (props ?: emptyMap()) + mapOf(
            "n" to n.toString(),
            "message" to message,
            "loggedAt" to time,
            "level" to level.name.uppercase()
        )
}
