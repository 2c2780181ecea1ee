package app.listeners

import app.controllers.LiveStreamState
import listener.SdpInvalidLine

/**
 * Livestream events. The onLiveStream* calls of the event controller reach the send* members.
 */
interface LiveStreamEventListener : SdpInvalidLine {
    fun sendStateUpdate(data: LiveStreamState) {}
    fun sendStarting() {}
    fun sendStarted() {}
    fun sendEnding() {}
    fun sendEnded() {}
    fun sendErrored() {}
    fun sendViewerCount(count: Int) {}

    fun onLiveStreamStateChanged(state: LiveStreamState) = sendStateUpdate(state)
    fun onLiveStreamStarting() = sendStarting()
    fun onLiveStreamStarted() = sendStarted()
    fun onLiveStreamEnding() = sendEnding()
    fun onLiveStreamEnded() = sendEnded()
    fun onLiveStreamErrored() = sendErrored()
    fun onLiveStreamUpdated(viewerCount: Int) = sendViewerCount(viewerCount)
}
