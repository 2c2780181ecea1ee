package app.controllers

import app.media.JoinedMeetingParticipant

interface ParticipantsRefresher {
   suspend fun refreshGridParticipantsHive(canPin: Boolean = false)
   fun updateActiveParticipantsWithPriorities(
       peers: List<ActiveParticipant>,
       isScheduledEvent: Boolean = false
   )

   /**
    * Keeps the status before the update so callers can tell which transition happened.
    */
   data class UpdatePeerStageStatusResult(
       val oldStageStatus: StageStatus,
       val updatedPeer: JoinedMeetingParticipant
   )
}
