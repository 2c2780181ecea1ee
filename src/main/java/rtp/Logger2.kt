package rtp

/**
 * Log sink of the media stack. log and info fall back to debug, so a sink need only give
 * debug, warn and error.
 */
interface Logger2 {
    fun log(message: String) = info(message)

    fun info(message: String) = debug(message)

    fun debug(message: String)

    fun warn(message: String)

    fun error(message: String)
}
