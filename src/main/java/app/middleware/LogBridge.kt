package app.middleware

import observability.DyteLogger as Logger
import rtp.Logger2

/**
 * Forwards each rtp.Logger2 level unchanged to the matching observability Logger call.
 */
class LogBridge: Logger2 {
    override fun debug(message: String) {
        Logger.debug(message)
    }

    override fun error(message: String) {
        Logger.error(message)
    }

    override fun warn(message: String) {
        Logger.warn(message)
    }

}
