package app.net

/**
 * Tracks the time of the last sign of life from the server; the socket counts as timed out when
 * none came within [timeoutMillis].
 */
class PingTimer(config: SockratesConfiguration) {
    val timeoutMillis: Long = config.pingTimeoutInMillis
    @Volatile private var last = System.currentTimeMillis()

    fun reset() {
        last = System.currentTimeMillis()
    }

    fun expired(): Boolean = System.currentTimeMillis() - last >= timeoutMillis
}
