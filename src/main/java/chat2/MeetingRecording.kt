package chat2

import app.controllers.RecordingController
import app.controllers.RecordingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The meeting's recording: its state, start and stop. Start and stop return at once and run one
 * at a time, in call order; listeners hear the outcome.
 */
class MeetingRecording internal constructor(private val recordingController: RecordingController) {
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    val recordingState: RecordingState
        get() = recordingController.state

    fun start() {
        scope.launch { recordingController.startRecording() }
    }

    fun stop() {
        scope.launch { recordingController.stopRecording() }
    }
}
