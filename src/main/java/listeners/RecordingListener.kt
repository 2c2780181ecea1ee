/*
 * Recording callbacks with empty defaults; a failed stop arrives as the Exception object itself.
 */
package listeners

import app.controllers.RecordingState
import listener.SdpInvalidLine

/**
 * Recording events.
 */
interface RecordingListener : SdpInvalidLine {
    fun sendRecordingStarted() {}
    fun sendRecordingEnded() {}
    fun sendRecordingStateUpdate(state: RecordingState) {}
    fun sendRecordingStopError(e: Exception) {}
}
