package app.net

import logging.Logger2

/**
 * What a [Sockrates] client is built with: its logger and the ping, response and reconnect settings.
 */
class ClientConfig(val logger: SockratesLogger, val pingConfig: SockratesConfiguration)

/**
 * Hands the client's log lines on to [Logger2]; debug lines only when logging is enabled.
 */
class SockratesLogger(private val logger: Logger2, private val enabled: Boolean) {
    fun debug(message: String) {
        if (enabled) logger.onDebug(message)
    }

    fun error(message: String) = logger.onError(message)

}
