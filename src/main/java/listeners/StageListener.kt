/*
 * Stage callbacks with empty defaults. The three without arguments carry no participant. The rest
 * name another participant whose present request or place on stage changed, or give the request
 * list or the stage status.
 */
package listeners

import app.controllers.StageStatus
import app.media.DyteJoinedMeetingParticipant
import listener.SdpInvalidLine

/**
 * Stage events: self added to or removed from the stage, join requests and presenters.
 */
interface StageListener : SdpInvalidLine {
    fun onAddedToStage() {}
    fun onRemovedFromStage() {}
    fun onPresentRequestReceived() {}
    fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {}
    fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {}
    /**
     * LiveStreamStateListener declares the same method with a default body, so a class
     * implementing both interfaces must override it explicitly.
     */
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
}
