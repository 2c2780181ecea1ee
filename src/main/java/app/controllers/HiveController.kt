package app.controllers

import app.media.StageStatus as MediaStageStatus
import app.middleware.IHive
import media.edge.PeerJoinBroadcastResponse
import hive2.HiveConsumer
import events.RoomEventListener
import livestream.LiveStreamStateListener
import media2.ProducerState
import socket.room.BroadcastMessage
import ra.JoinRoomModel
import socket.inbound.Extra
import socket.inbound.Flags
import socket.inbound.WebSocketMeetingPeerUser

class HiveController {

	/**
	 * Forwards the broadcast's type and payload map unchanged to each state listener.
	 */
	private class StateBroadcastAction(
	    private val message: BroadcastMessage,
	    private val map: HashMap<String, Any>
	) : (LiveStreamStateListener) -> Unit {

	    override fun invoke(listener: LiveStreamStateListener) {
	        listener.onStateChanged(message.type, map)
	    }
	}

	private class WaitingStatusAction : (LiveStreamStateListener) -> Unit {

	    override fun invoke(listener: LiveStreamStateListener) {
	        listener.onStatusChanged(MediaStageStatus.WAITING)
	    }
	}

	private class HiveLazyInitializer(
	    private val container: ControllerContainer
	) : () -> IHive {

	    override fun invoke(): IHive {
	        return container.getMediaTransport() as IHive
	    }
	}

	private class ListenerDispatch(
	    private val event: JoinRoomModel
	) : (RoomEventListener) -> Unit {

	    override fun invoke(listener: RoomEventListener) {
	        listener.onWebSocketJoinRoom(event)
	    }
	}

    /**
     * The pause flag decides the direction; the transport is told only after the consumer itself
     * has been paused or resumed.
     */
    private suspend fun producerToggleRefresh(roomConsumer: HiveConsumer, result: ProducerState) {
        if (result.pause) {
            roomConsumer.pause()
            hiveTransport.onConsumerPaused(roomConsumer.consumerId)
        } else {
            roomConsumer.resume()
            hiveTransport.onConsumerResumed(roomConsumer.consumerId)
        }
    }

	private class DefaultRoomListener : RoomEventListener

	private suspend fun mediaRoomTermination() {
        handleMediaRoomTermination()
    }

    private suspend fun peerJoined(input: ByteArray?) {
        logger.debug("HiveDebug: Peer Joined Broadcast")
        // Broadcasts that arrive before this client has joined are dropped.
        if (!isJoined()) return
        try {
            // A null input fails here and, like a decode failure, only reaches the catch below,
            // which logs it.
            val message = PeerJoinBroadcastResponse.ADAPTER.decode(input!!)
            // A broadcast without a participant is ignored.
            val peerInfo = message.participant ?: return
            logger.debug("HiveController: Got peer joined with Id: ${peerInfo.peerId}")
            // Skips the echo of our own join so the local peer is not added as a remote one.
            if (localPeerId == peerInfo.peerId) return
            // Joined peers start as non-host, with empty permission flags and blank audio and
            // video state.
            val meetingParticipant = WebSocketMeetingPeerUser(
                id = peerInfo.peerId,
                userId = peerInfo.userId ?: "",
                name = peerInfo.displayName,
                isHost = false,
                permissions = Flags(),
                extra = Extra(
                    audioEnabled = "",
                    videoEnabled = ""
                ),
                joinedRoom = true,
                isPinned = false
            )
            controllerContainer.participantController.addPeer(meetingParticipant)
            // The grid is refreshed after the add so the new peer shows up.
            controllerContainer.participantController.refreshGridParticipantsHive()
        } catch (e: Exception) {
            logger.debug("HiveController: Error in peer joined broadcast")
        }
    }


    private suspend fun peerLeave(peerId: String) {
        hiveTransport.removeParticipant(peerId)
    }

    private suspend fun peerProducerClose(producerId: String?) {
        // A null producer id means there is nothing to close.
        producerId ?: return
        hiveTransport.closeProducer(producerId, null)
    }

    private suspend fun producerToggleFirst() {
        controllerContainer.getSelectedVideoDevice().disableAudio()
    }

    private suspend fun producerToggleSecond() {
        controllerContainer.getSelectedVideoDevice().disableVideo()
    }
}
