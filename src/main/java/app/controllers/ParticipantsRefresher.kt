/*
 * Lists what the media controllers need from participant handling: grid paging and refresh,
 * selected and prioritised peers, stage status, video views and per-participant update listeners.
 * HiveController uses refreshGridParticipants, refreshGridParticipantsHive, getSelectedPeers and
 * handleSocketServiceRoomJoined during join and reconnect.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant
import listeners.ParticipantUpdateListener
import chat2.MeetingParticipant
import com.shepeliev.webrtckmp.VideoStreamTrack
import dyte.core.VideoView
import room.RoomState
import app.media.PeerPriority

interface ParticipantsRefresher {
   suspend fun refreshGridParticipantsHive(canPin: Boolean = false)
   fun updateActiveParticipantsWithPriorities(
       peers: List<PeerPriority>,
       isScheduledEvent: Boolean = false
   )
   suspend fun broadcastMessage(type: String, payload: Map<String, *>)
   /**
    * HiveController passes force = true after rebuilding a receive transport.
    */
   suspend fun refreshGridParticipants(force: Boolean = false)
   suspend fun setPage(newPageNumber: Int)
   suspend fun updateActiveParticipantsHiveNode(peersList: List<String>, isHidden: Boolean)
   fun setSelectedPeers(peers: Set<String>)
   fun getSelectedPeers(): Set<String>
   fun getCurrentPage(): Int
   fun getPageState(): GridInfo
   /**
    * A null result means no peer was updated.
    */
   fun updatePeerStageStatus(peerId: String, updatedStageStatus: StageStatus): UpdatePeerStageStatusResult?
   fun getScreenShareView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView
   fun getVideoView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView?
   fun handleRoomStateModel(webSocketRoomStateModel: RoomState)
   fun replacePeerId(oldPeerId: String, newPeerId: String)
   suspend fun handleSocketServiceRoomJoined()
   fun onParticipantVideoDisabled(participant: DyteJoinedMeetingParticipant)
   fun onParticipantVideoEnabled(participant: DyteJoinedMeetingParticipant, videoTrack: VideoStreamTrack)
   fun onPeerScreenShareStarted(participant: DyteJoinedMeetingParticipant)
   fun onPeerScreenSharedEnded(participant: DyteJoinedMeetingParticipant)
   fun onPeerPrioritiesUpdated(entries: List<PeerPriority>)
   fun addParticipantUpdateListener(dyteMeetingParticipant: MeetingParticipant, dyteParticipantUpdateListener: ParticipantUpdateListener)
   fun removeParticipantUpdateListener(dyteMeetingParticipant: MeetingParticipant, dyteParticipantUpdateListener: ParticipantUpdateListener)
   fun removeParticipantUpdateListeners(dyteMeetingParticipant: MeetingParticipant)

   /**
    * Pairs the status held before an update with the updated participant, so callers can tell
    * which transition took place.
    */
   data class UpdatePeerStageStatusResult(
       val oldStageStatus: StageStatus,
       val updatedPeer: DyteJoinedMeetingParticipant
   )
}
