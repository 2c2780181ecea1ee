/*
 * Turns stage and presenting callbacks into named messages for an EventSink. Each handler calls
 * the inherited listener method, clears the single shared ArgsBuilder and sets an event name equal
 * to the method name. Callbacks that carry participants also attach a toMap() result, or a list of
 * them, before the message is built and dispatched. Callbacks without data send only the name.
 * Since the builder is shared, a message must be built before another handler clears it.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import listeners.StageListener
import app.media.DyteJoinedMeetingParticipant
import app.controllers.StageStatus

internal class StageEventForwarder(private var sink: EventSink) : StageListener {

    /**
     * Reused by every handler; each handler resets it with clear() before naming the next event.
     */
    private val builder = ArgsBuilder()


    override fun onAddedToStage() {
        super.onAddedToStage()
        builder.clear()
            .setName("onAddedToStage")
        sink.dispatch(builder.build())
    }

    /**
     * The closed, rejected and withdrawn handlers send the same participant map and differ only in
     * the event name.
     */
    override fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {
        super.onPresentRequestClosed(participant)
        builder.clear()
            .setName("onPresentRequestClosed")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {
        super.onPresentRequestRejected(participant)
        builder.clear()
            .setName("onPresentRequestRejected")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {
        super.onPresentRequestWithdrawn(participant)
        builder.clear()
            .setName("onPresentRequestWithdrawn")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    /**
     * This present-request callback carries no participant, so only the name is sent.
     */
    override fun onPresentRequestReceived() {
        super.onPresentRequestReceived()
        builder.clear()
            .setName("onPresentRequestReceived")
        sink.dispatch(builder.build())
    }

    override fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {
        super.onParticipantRemovedFromStage(participant)
        builder.clear()
            .setName("onParticipantRemovedFromStage")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {
        super.onParticipantStartedPresenting(participant)
        builder.clear()
            .setName("onParticipantStartedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {
        super.onParticipantStoppedPresenting(participant)
        builder.clear()
            .setName("onParticipantStoppedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {
        super.onPresentRequestAdded(participant)
        builder.clear()
            .setName("onPresentRequestAdded")
            .setArgs(mapOf("participant" to participant.toMap()))

        sink.dispatch(builder.build())

    }

    override fun onRemovedFromStage() {
        super.onRemovedFromStage()
        builder.clear()
            .setName("onRemovedFromStage")
        sink.dispatch(builder.build())
    }

    override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {
        super.onStageRequestsUpdated(accessRequests)
        builder.clear()
            .setName("onStageRequestsUpdated")
            .setArgs(mapOf("accessRequests" to accessRequests.map { it.toMap() }))

        sink.dispatch(builder.build())

    }

    override fun onStageStatusUpdated(stageStatus: StageStatus) {
        super.onStageStatusUpdated(stageStatus)
        builder.clear()
            .setName("onStageStatusUpdated")
            .setArgs(mapOf("stageStatus" to stageStatus.toString()))
        sink.dispatch(builder.build())
    }

}
