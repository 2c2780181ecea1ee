/*
 * Every livestream callback has an empty default body, so an implementer overrides only the states
 * or viewer counts it needs.
 */
package app.listeners

import app.controllers.LiveStreamState
import listener.SdpInvalidLine

/**
 * Livestream events.
 */
interface LiveStreamEventListener : SdpInvalidLine {
    fun sendStateUpdate(data: LiveStreamState) {}
    fun sendStarting() {}
    fun sendStarted() {}
    fun sendEnding() {}
    fun sendEnded() {}
    fun sendErrored() {}
    fun sendViewerCount(count: Int) {}
}
