package app.middleware

import observability.DyteLogger
import rtp.Logger2

/**
 * Forwards each rtp.Logger2 level unchanged to the matching observability DyteLogger call.
 */
class LogBridge: Logger2 {
    override fun debug(message: String) {
        DyteLogger.debug(message)
    }

    override fun error(message: String) {
        DyteLogger.error(message)
    }

    override fun warn(message: String) {
        DyteLogger.warn(message)
    }

}
