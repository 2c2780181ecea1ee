package app.net

/**
 * This class is used to configure the app.net.Sockrates object.
 *
 * @param pingTimeoutInMillis     The time (in milliseconds) to wait for a ping.
 *
 * @param responseTimeoutInMillis     The time (in milliseconds) to wait for a response.
 *
 * @param maxReconnectionAttempts Maximum amount of times allowed to attempt to reconnect if the
 * connection is lost.
 *
 * @param disconnectOnPingTimeout Whether or not to disconnect if
 * pingTimeoutInMillis is reached.
 *
 * @param autoReconnect Whether or not to auto-reconnect.
 *
 * @param retryConnectionOnFailure Whether or not to retry connecting
 * to the websocket server if the initial connection fails.
 *
 * @param keepAlive Whether or not to keep the connection alive with pings.
 *
 * @param enableLogging Whether or not to log the client's debug lines.
 */
data class SockratesConfiguration(
    val pingTimeoutInMillis: Long = 30000L,
    val responseTimeoutInMillis: Long = 20000L,
    val maxReconnectionAttempts: Int = 10,
    val disconnectOnPingTimeout: Boolean = true,
    val autoReconnect: Boolean = true,
    val retryConnectionOnFailure: Boolean = false,
    val keepAlive: Boolean = true,
    val enableLogging: Boolean = false
)
