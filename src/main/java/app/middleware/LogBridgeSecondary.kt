package app.middleware

import observability.DyteLogger
import rtp.Logger2

/**
 * Same forwarding as LogBridge: each level goes unchanged to observability DyteLogger.
 */
class LogBridgeSecondary: Logger2 {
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
