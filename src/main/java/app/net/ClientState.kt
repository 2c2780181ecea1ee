package app.net

/**
 * Sealed class object to represent different states that the client can be in
 * during the lifecycle of the websocket.
 *
 * Connecting - State that represents when the client is attempting to connect.
 * Connected - State that represents when the client is connected to the server.
 * Closing - State that represents when the client is closing the connection.
 * Disconnected - State that represents when the client has been disconnected.
 * @param code The web socket status code.
 * @param reason The reason of the disconnection
 * Closed - State that represents when the client has closed the connection.
 * Reconnecting - State that represents when the client is attempting to reconnect to the server.
 * AttemptingReconnect - State that represents when a new reconnection attempt is being made
 * @param attemptNumber the current number of the reconnection attempt in progress
 * ReconnectAttemptFailed - State that represents when a reconnection attempt fails.
 * @param attemptNumber the number of the failed reconnection attempt
 * Reconnected - State that represents when the client has successfully reconnected to the server.
 */
sealed class ClientState {
    /**
     * States without data are singletons, so a when can match them by value.
     */
    object Connecting: ClientState()
    object Connected: ClientState()
    object Closing: ClientState()
    /**
     * Data classes compare by fields, so Disconnected states with equal code and reason are equal.
     */
    data class Disconnected(val code: Int, val reason: String): ClientState()
    object Closed: ClientState()
    object Reconnecting: ClientState()
    data class AttemptingReconnect(val attemptNumber: Int): ClientState()
    /**
     * Here attemptNumber names the failed attempt, whereas in AttemptingReconnect it names the
     * attempt in progress.
     */
    data class ReconnectAttemptFailed(val attemptNumber: Int): ClientState()
    object Reconnected: ClientState()
}
