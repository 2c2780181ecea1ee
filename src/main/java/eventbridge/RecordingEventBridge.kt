/*
 * Sends recording lifecycle events to the sink, building and dispatching each in one expression
 * from the cleared shared builder. The state update and the stop error carry one argument each.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.controllers.RecordingState
import listeners.RecordingListener

class RecordingEventBridge(
    private val sink: EventSink,
) : RecordingListener {
    private val builder = ArgsBuilder()

    override fun sendRecordingEnded() {
        sink.dispatch(builder.clear().setName("onMeetingRecordingEnded").build())
    }

    override fun sendRecordingStateUpdate(state: RecordingState) {
        sink.dispatch(
            builder.clear().setName("onMeetingRecordingStateUpdated")
                .setArgs(HashMap<String, Any?>().apply {
                    // Only the state entry of the state map is forwarded; if that key is absent,
                    // recordingState is null.
                    put("recordingState", state.toMap()["state"])
                }).build()

        )
    }

    override fun sendRecordingStopError(e: Exception) {
        sink.dispatch(
            builder.clear().setName("onMeetingRecordingStopError")
                .setArgs(HashMap<String, Any?>().apply {
                    // toString gives the exception's class name, followed by its message when one
                    // is set.
                    put("error", e.toString())
                }).build()
        )
    }

    override fun sendRecordingStarted() {
        sink.dispatch(
            builder.clear().setName("onMeetingRecordingStarted").build()
        )
    }

}
