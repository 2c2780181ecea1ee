/*
 * Sends room requests, such as kicking peers or fetching a peer, the peer list or stage
 * membership, over a request/response socket client. Each reply is decoded with its generated
 * ADAPTER and turned into room models by the companion's stateless mappers. A null reply or a
 * decode failure is logged and returned as null or an empty list instead of being thrown. Join
 * notifications come out as a cold flow: each collection registers a handler for the join-room
 * code, decodes incoming bytes into PeerJoined events, and passes that handler to registerHandler
 * when collection ends.
 */
package ma

import app.controllers.StageStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import socket.room.GetPeerInfoRequest
import socket.room.GetRoomStageStateResponse
import messages.KickRequest
import socket.room.Peer
import socket.room.Flags
import messages.PeerInfoResponse
import socket.room.RoomPeersInfoResponse
import socket.room.StageType
import observability.DyteLogger
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler

/**
 * Socket-backed implementation of [RoomSocketHandler].
 *
 * It sends room-scoped requests over [MediaRoomClient] and maps the decoded responses
 * into room models.
 */
class SocketServiceRoomSocketHandler(private val socketService: MediaRoomClient) : RoomSocketHandler {
    private val logger = DyteLogger

    /**
     * The mappers need no handler instance, and each one converts a single decoded payload into a
     * model.
     */
    companion object {
        /**
         * Maps stage-type enum values to stage status.
         */
        private fun mapStageType(stageType: StageType): StageStatus =
            when (stageType) {
                // Only these three stage types map to an active status.
                StageType.STAGE_TYPE_ON_STAGE -> StageStatus.ON_STAGE

                StageType.STAGE_TYPE_APPROVED_STAGE -> StageStatus.ACCEPTED_TO_JOIN_STAGE

                StageType.STAGE_TYPE_REQUESTED_STAGE -> StageStatus.REQUESTED_TO_JOIN_STAGE

                else -> {
                    // Any value not listed above reads as off stage instead of failing.
                    StageStatus.OFF_STAGE
                }
            }

        /**
         * Maps peer flags payload to peer flags.
         */
        private fun mapPeerFlags(flags: Flags): RoomPeerInfo.PeerFlags =
            RoomPeerInfo.PeerFlags(flags.recorderType, flags.hiddenParticipant)

        /**
         * Maps peer payloads to peer models.
         */
        private fun mapPeerInfo(peer: Peer): RoomPeerInfo =
            RoomPeerInfo(
                peer.peer_id,
                peer.user_id,
                peer.display_name,
                peer.stageType?.let(::mapStageType),
                peer.customParticipantId,
                peer.presetId,
                peer.flags?.presetName,
                peer.displayPictureUrl,
                peer.waitlisted,
                peer.flags?.let(::mapPeerFlags),
            )

        /**
         * Maps stage membership lists into sets.
         */
        private fun mapStageState(response: GetRoomStageStateResponse): RoomStageState =
            RoomStageState(
                response.onStagePeers.toSet(),
                response.approvedStagePeers.toSet(),
                response.requestedStagePeers.toSet(),
            )
    }

    /**
     * Ignores notifications with another code, no body or an undecodable peer, so only complete
     * peers reach the flow.
     */
    private fun handleJoinRoomEvent(type: Int, bytes: ByteArray?, channel: ProducerScope<in RoomEvent>) {
        if (type != MediaConstants.RoomRequestType.JOIN_ROOM.code) return
        val data = bytes ?: return
        val peerInfo = parsePeerInfo(data) ?: return
        // trySend does not suspend, which suits a socket callback. Its result is ignored, so the
        // event is lost if the channel is closed or cannot accept it.
        channel.trySend(RoomEvent.PeerJoined(peerInfo = peerInfo))
    }

    /**
     * Used by both the push path and getPeerInfo. It returns null, with a log entry, when decoding
     * throws or the response has no peer.
     */
    private fun parsePeerInfo(bytes: ByteArray): RoomPeerInfo? {
        val response =
            try {
                PeerInfoResponse.ADAPTER.decode(bytes)
            } catch (e: Exception) {
                logger.error("RoomSocketHandler::parsePeerInfoResponse::failed to decode PeerInfoResponse")
                return null
            }
        val peer = response.peer
        // The mapper leaves stageStatus null when the payload has no stage type, which differs
        // from OFF_STAGE. It takes presetName from the flags, so missing flags make both
        // presetName and flags null.
        if (peer != null) return mapPeerInfo(peer)
        logger.error("RoomSocketHandler::parsePeerInfoResponse::received peer is null")
        return null
    }

    private fun subscribeJoinRoom(handler: MessageHandler) {
        socketService.setNotificationHandler(MediaConstants.RoomRequestType.JOIN_ROOM.code, handler)
    }

    /**
     * Runs from awaitClose when the collector stops, and passes the same handler to
     * registerHandler under the join-room code.
     */
    private fun unsubscribeJoinRoom(handler: MessageHandler) {
        socketService.registerHandler(MediaConstants.RoomRequestType.JOIN_ROOM.code, handler)
    }

    /**
     * Wraps the single ID in a list payload. The reply is ignored, so the caller sees only an
     * exception thrown by the client.
     */
    override suspend fun kickPeer(peerId: String) {
        val kickRequest = KickRequest(listOf(peerId))
        socketService.requestResponse(
            MediaConstants.RoomRequestType.KICK.code, KickRequest.ADAPTER.encode(kickRequest),
        )
    }

    /**
     * Asks backend to kick all peers from the room.
     */
    override suspend fun kickAll() {
        socketService.requestResponse(MediaConstants.RoomRequestType.KICK_ALL.code, null)
    }

    /**
     * Fetches peer-scoped info for a single peer ID.
     */
    override suspend fun getPeerInfo(peerId: String): RoomPeerInfo? {
        val request = GetPeerInfoRequest(peerId)
        val bytes =
            socketService.requestResponse(MediaConstants.RoomRequestType.GET_PEER_INFO.code, GetPeerInfoRequest.ADAPTER.encode(request))
                ?: run {
                    // Reported as null, the same result a decode failure gives through
                    // parsePeerInfo.
                    logger.error("RoomSocketHandler::getPeerInfo::socket response is null")
                    return null
                }
        return parsePeerInfo(bytes)
    }

    /**
     * Returns a flow of room events emitted by socket notifications.
     */
    override fun roomEvents(): Flow<RoomEvent> =
        callbackFlow {
            // Inside the callback, this is the callbackFlow producer scope that events are sent
            // into. flowOn runs this block on Dispatchers.Default.
            val messageHandler = MessageHandler { type, _, bytes ->
                handleJoinRoomEvent(type, bytes, this)
            }
            subscribeJoinRoom(messageHandler)
            // Suspends the producer until the collector cancels, so the handler stays registered
            // for the whole collection.
            awaitClose { unsubscribeJoinRoom(messageHandler) }
        }.flowOn(Dispatchers.Default)

    /**
     * Fetches the current room-level stage membership snapshot.
     */
    override suspend fun getRoomStageState(): RoomStageState? {
        // A null result covers both a missing reply and an undecodable one, so callers cannot tell
        // the two apart.
        val bytes = socketService.requestResponse(MediaConstants.RoomRequestType.GET_ROOM_STAGE_STATE.code, null) ?: run {
            logger.error("RoomSocketHandler::getRoomStageState::socket response is null")
            return null
        }
        val response =
            try {
                GetRoomStageStateResponse.ADAPTER.decode(bytes)
            } catch (e: Exception) {
                logger.error("RoomSocketHandler::getRoomStageState::failed to decode GetRoomStageStateResponse")
                return null
            }
        // Each list becomes a set, so an ID repeated within one list appears once and list order
        // is lost.
        return mapStageState(response)
    }

    /**
     * Fetches all peers currently known to the room server.
     */
    override suspend fun getRoomPeersInfo(): List<RoomPeerInfo> {
        // On failure this returns an empty list, which callers cannot tell apart from a room with
        // no peers.
        val bytes = socketService.requestResponse(MediaConstants.RoomRequestType.GET_ROOM_PEERS_INFO.code, null) ?: run {
            logger.error("RoomSocketHandler::getRoomPeersInfo::socket response is null")
            return emptyList()
        }
        val response =
            try {
                RoomPeersInfoResponse.ADAPTER.decode(bytes)
            } catch (e: Exception) {
                logger.error("RoomSocketHandler::getRoomPeersInfo::failed to decode RoomPeersInfoResponse")
                return emptyList()
            }
        // Every peer is mapped with none filtered out, so waitlisted and hidden peers are
        // included.
        return response.peers.map { mapPeerInfo(it) }
    }
}

/**
 * Room queries and host actions over the socket service.
 */
interface RoomSocketHandler {
    suspend fun kickPeer(peerId: String)
    suspend fun kickAll()
    suspend fun getPeerInfo(peerId: String): RoomPeerInfo?
    fun roomEvents(): Flow<RoomEvent>
    suspend fun getRoomStageState(): RoomStageState?
    suspend fun getRoomPeersInfo(): List<RoomPeerInfo>
}

/**
 * Room events pushed by the socket service.
 */
sealed class RoomEvent {
    /**
     * PeerJoined is the only subclass, so an exhaustive when over RoomEvent needs just this
     * branch.
     */
    data class PeerJoined(val peerInfo: RoomPeerInfo) : RoomEvent()
}
