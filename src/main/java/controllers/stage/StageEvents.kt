package controllers.stage

import app.controllers.StageStatus
import app.media.DyteJoinedMeetingParticipant
import listeners.StageListener

/**
 * The stage controllers' names for the StageListener events: the room-node names first, then the
 * socket-service ones.
 */
class StageEvents internal constructor(private val listener: StageListener) {
    fun onRequestsChanged(requests: List<DyteJoinedMeetingParticipant>) = listener.onStageRequestsUpdated(requests)
    fun onRequestAdded(participant: DyteJoinedMeetingParticipant) = listener.onPresentRequestAdded(participant)
    fun onRequestWithdrawn(participant: DyteJoinedMeetingParticipant) = listener.onPresentRequestWithdrawn(participant)
    fun onPeerAddedToStage(participant: DyteJoinedMeetingParticipant) = listener.onParticipantStartedPresenting(participant)
    fun onPeerStoppedPresenting(participant: DyteJoinedMeetingParticipant) = listener.onParticipantStoppedPresenting(participant)
    fun onPeerRejected(participant: DyteJoinedMeetingParticipant) = listener.onPresentRequestRejected(participant)
    fun onPeerRemoved(participant: DyteJoinedMeetingParticipant) = listener.onParticipantRemovedFromStage(participant)
    fun onPeerLeft(participant: DyteJoinedMeetingParticipant) = listener.onPresentRequestClosed(participant)
    fun onStageStatusChanged(stageStatus: StageStatus) = listener.onStageStatusUpdated(stageStatus)
    fun onSelfAccepted() = listener.onPresentRequestReceived()
    fun onStageStarted() = listener.onAddedToStage()
    fun onStageStopped() = listener.onRemovedFromStage()

    fun setStatus(stageStatus: StageStatus) = onStageStatusChanged(stageStatus)
    fun clearSession() = onStageStarted()
    fun endStage() = onStageStopped()
    fun setPeerStatus(participant: DyteJoinedMeetingParticipant) = onPeerAddedToStage(participant)
    fun removePeerStage(participant: DyteJoinedMeetingParticipant) = onPeerStoppedPresenting(participant)
    fun addPeerRequest(participant: DyteJoinedMeetingParticipant) = onRequestAdded(participant)
    fun sendParticipants(requests: List<DyteJoinedMeetingParticipant>) = onRequestsChanged(requests)
    fun acceptStageRequests() = onSelfAccepted()
}
