package socket

/**
 * Events coming from the web socket connection
 */
sealed class ConnectionEvent {
    /**
     * Connection established
     */
    object Connected: ConnectionEvent()

    /**
     * Disconnection
     *
     * @param code: disconnection code
     * @param reason: string reason
     */
    data class Disconnected(private val code: Int,
                            val reason: String) : ConnectionEvent()

    /**
     * Reconnected after a disconnection
     */
    object Reconnected: ConnectionEvent()

    /**
     * Reconnection attempt failed
     */
    data class ReconnectionAttemptFailed(private val attemptNumber: Int) : ConnectionEvent()
}
