/*
 * Filters messages by a severity threshold and forwards them, prefixed with "SocketIO::", to a
 * replaceable handler.
 */
package socketio

/**
 * Basic central logging process
 */

object Logger2 {
    private var level = LogLevel2.WARN
    private var handler: LogHandler = ConsoleLogHandler

    fun debug(message: String) {
        // Passes only when level compares at or above DEBUG in LogLevel2's ordering.
        if (level < LogLevel2.DEBUG) return
        handler.debug("SocketIO::$message")
    }

    fun error(message: String, e: Throwable? = null) {
        // Errors skip the level check, so they always reach the handler.
        handler.error("SocketIO::$message : $e", e)
    }

    fun info(message: String) {
        if (level < LogLevel2.INFO) return
        handler.info("SocketIO::$message")
    }

    fun setHandler(handler: LogHandler) {
        this.handler = handler
    }

    fun warn(message: String, e: Throwable? = null) {
        if (level < LogLevel2.WARN) return
        handler.warn("SocketIO::$message::$e", e)
    }
}
