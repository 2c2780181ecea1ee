package listeners

import app.controllers.RecordingState
import listener.SdpInvalidLine

/**
 * Recording events. The on* calls of the recording controller reach the send* members.
 */
interface RecordingListener : SdpInvalidLine {
    fun sendRecordingStarted() {}
    fun sendRecordingEnded() {}
    fun sendRecordingStateUpdate(state: RecordingState) {}
    fun sendRecordingStopError(e: Exception) {}

    fun onRecordingStarted() = sendRecordingStarted()
    fun onRecordingStopped() = sendRecordingEnded()
    fun onRecordingStateChanged(state: RecordingState) = sendRecordingStateUpdate(state)
    fun onRecordingError(e: Exception) = sendRecordingStopError(e)
}
