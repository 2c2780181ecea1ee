/*
 * Turns local media and pin callbacks into sink events. Each override calls the interface's
 * default first, then clears the shared builder, names the event and dispatches it. The audio and
 * video toggles send a single isEnabled flag, the participant update sends the participant's map,
 * and the screen share and pin callbacks send a name alone.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import chat2.MeetingParticipant
import listeners.ParticipantUpdateListener

class MediaEventBridge(
    private val sink: EventSink,
) : ParticipantUpdateListener {
    private val builder = ArgsBuilder()

    override fun sendAudioToggle(isEnabled: Boolean) {
        super.sendAudioToggle(isEnabled)
        builder.clear().setName("onAudioUpdate").setArgs(HashMap<String, Any?>().apply {
            put("isEnabled", isEnabled)
        })
        sink.dispatch(builder.build())
    }

    override fun sendVideoToggle(isEnabled: Boolean) {
        super.sendVideoToggle(isEnabled)
        builder.clear().setName("onVideoUpdate").setArgs(HashMap<String, Any?>().apply {
            put("isEnabled", isEnabled)
        })
        sink.dispatch(builder.build())
    }

    override fun sendScreenShareStarted() {
        super.sendScreenShareStarted()
        // The also block builds from the value the chain returns and dispatches it in the same
        // expression; no arguments are set.
        builder.clear().setName("onScreenShareStarted").also { sink.dispatch(it.build()) }
    }

    override fun sendParticipantUpdate(participant: MeetingParticipant) {
        super.sendParticipantUpdate(participant)
        // The name onUpdate carries a single participant here, under the key participant.
        builder.clear().setName("onUpdate").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendUnpinned() {
        super.sendUnpinned()
        builder.clear().setName("onUnpinned").also { sink.dispatch(it.build()) }
    }

    override fun sendScreenShareEnded() {
        super.sendScreenShareEnded()
        builder.clear().setName("onScreenShareEnded").also { sink.dispatch(it.build()) }
    }

    override fun sendPinned() {
        super.sendPinned()
        builder.clear().setName("onPinned").also { sink.dispatch(it.build()) }
    }

}
