/*
 * Relays wait-list participant changes from a ParticipantListener to an EventSink. Each of the
 * four handlers calls the inherited method, resets the shared ArgsBuilder, names the event after
 * the method and attaches the participant as a toMap() result before dispatching.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import chat2.MeetingParticipant
import listeners.ParticipantListener

internal class WaitListEventForwarder(private var sink: EventSink) : ParticipantListener {

    /**
     * One builder serves all four handlers, so the clear, set, build and dispatch steps of one
     * event must finish before the next handler starts.
     */
    private val builder = ArgsBuilder()
    override fun onWaitListParticipantAccepted(participant: MeetingParticipant) {
        super.onWaitListParticipantAccepted(participant)
        builder.clear()
            .setName("onWaitListParticipantAccepted")
            .setArgs(mapOf("participant" to participant.toMap()))

        sink.dispatch(builder.build())
    }

    override fun onWaitListParticipantClosed(participant: MeetingParticipant) {
        super.onWaitListParticipantClosed(participant)
        builder.clear()
            .setName("onWaitListParticipantClosed")
            .setArgs(mapOf("participant" to participant.toMap()))

        sink.dispatch(builder.build())
    }

    override fun onWaitListParticipantJoined(participant: MeetingParticipant) {
        super.onWaitListParticipantJoined(participant)
        builder.clear()
            .setName("onWaitListParticipantJoined")
            .setArgs(mapOf("participant" to participant.toMap()))

        sink.dispatch(builder.build())
    }

    override fun onWaitListParticipantRejected(participant: MeetingParticipant) {
        super.onWaitListParticipantRejected(participant)
        builder.clear()
            .setName("onWaitListParticipantRejected")
            .setArgs(mapOf("participant" to participant.toMap()))

        sink.dispatch(builder.build())
    }


}
