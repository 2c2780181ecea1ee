package app.middleware

import observability.DyteLogger as Logger
import rtp.Logger2

/**
 * Same forwarding as LogBridge: each level goes unchanged to observability Logger.
 */
class LogBridgeSecondary: Logger2 {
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
