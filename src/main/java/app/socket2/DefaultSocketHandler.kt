/*
 * Bridges the app to the media room socket client: it binds caller-supplied handlers to incoming
 * notification codes, and it turns outgoing broadcasts and room joins into encoded message bytes.
 * Outgoing messages are built as BroadcastMessage, PeerJoinRequest or PeerJoinCompleteRequest,
 * serialized with their ADAPTER, then sent. Exceptions thrown inside the try blocks are logged as
 * warnings and not rethrown, so callers see no error from them. MetaController supplies the peer
 * id and ApiClient2 the IP details.
 */
package app.socket2

import app.api.ApiClient2
import app.controllers.MetaController
import app.socket.MediaConstants.MediaRequestType
import app.socket.MediaConstants.RoomRequestType
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import app.util.JsonConverter
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import io.evbenor.core.network.models.IpDetailsResponsePayload
import media.edge.GeoLocation
import media.edge.PeerJoinCompleteRequest
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerJoinRequest
import observability.DyteLogger
import socket.room.BroadcastMessage

internal class DefaultSocketHandler(
    private val socketService: MediaRoomClient,
    private val json: Json,
    private val metaController: MetaController,
    private val apiClient: ApiClient2
): NodeSocketHandler {

    /**
     * Binds each of the ten callbacks to its notification code. The broadcast message handler is
     * keyed by a room code and the other nine by media codes. That room code is the same one
     * broadcastMessage sends with.
     */
    override fun registerBroadcastListeners(
        onPeerJoinedBroadcast: MessageHandler,
        onPeerProducerCreateBroadcast: MessageHandler,
        onPeerProducerToggleBroadcast: MessageHandler,
        onSelectedPeer: MessageHandler,
        onSelectedPeerDiff: MessageHandler,
        onPeerLeaveBroadcast: MessageHandler,
        onPeerProducerCloseBroadcast: MessageHandler,
        onGlobalPeerPinBroadcast: MessageHandler,
        onBroadcastMessage: MessageHandler,
        onMediaRoomTerminationBroadcast: MessageHandler,
    ) {
        socketService.setNotificationHandler(
            MediaRequestType.PEER_JOINED_BROADCAST.code,
            onPeerJoinedBroadcast
        )
        socketService.setNotificationHandler(
            MediaRequestType.PEER_PRODUCER_CREATE_BROADCAST.code,
            onPeerProducerCreateBroadcast
        )
        socketService.setNotificationHandler(
            MediaRequestType.PEER_PRODUCER_TOGGLE_BROADCAST.code,
            onPeerProducerToggleBroadcast
        )
        socketService.setNotificationHandler(
            MediaRequestType.SELECTED_PEER.code,
            onSelectedPeer
        )
        socketService.setNotificationHandler(
            MediaRequestType.SELECTED_PEER_DIFF.code,
            onSelectedPeerDiff
        )
        socketService.setNotificationHandler(
            MediaRequestType.PEER_LEAVE_BROADCAST.code,
            onPeerLeaveBroadcast
        )
        socketService.setNotificationHandler(
            MediaRequestType.PEER_PRODUCER_CLOSE_BROADCAST.code,
            onPeerProducerCloseBroadcast
        )
        socketService.setNotificationHandler(
            MediaRequestType.GLOBAL_PEER_PIN_BROADCAST.code,
            onGlobalPeerPinBroadcast
        )
        socketService.setNotificationHandler(
            RoomRequestType.BROADCAST_MESSAGE.code,
            onBroadcastMessage
        )
        socketService.setNotificationHandler(
            MediaRequestType.MEDIA_ROOM_TERMINATION_BROADCAST.code,
            onMediaRoomTerminationBroadcast
        )
    }

    /**
     * Reaches only the listed peers: peer_ids travel inside the message, which goes out under
     * BROADCAST_TO_PEERS. broadcastMessage leaves out peer ids and uses BROADCAST_MESSAGE.
     */
    override suspend fun broadcastMessageToPeers(
        type: String,
        peerIds: List<String>,
        payload: JsonElement
    ) {
        try {
            // The JSON payload becomes bytes through JsonConverter's encodeToByteString extension,
            // using this handler's Json instance. The timestamp is the send time in epoch
            // milliseconds.
            val broadcastMessage = BroadcastMessage(
                type = type,
                payload = with(JsonConverter) { json.encodeToByteString(payload) },
                timestamp = Clock.System.now().toEpochMilliseconds(),
                peer_ids = peerIds,
            )
            val broadcastMessageByteArray = BroadcastMessage.ADAPTER.encode(broadcastMessage)
            // The reply from requestResponse is discarded, and any exception from encoding or
            // sending lands in the catch below.
            socketService.requestResponse(
                RoomRequestType.BROADCAST_TO_PEERS.code,
                broadcastMessageByteArray
            )
        } catch (e: Exception) {
            DyteLogger.warn("HiveSocketHandler: Error on broadcast message to peers: ${e.message}")
        }
    }

    override suspend fun broadcastMessage(type: String, payload: JsonElement) {
        try {
            val broadcastMessage = BroadcastMessage(
                type = type,
                payload = with(JsonConverter) { json.encodeToByteString(payload) },
                timestamp = Clock.System.now().toEpochMilliseconds()
            )
            val broadcastMessageByteArray = BroadcastMessage.ADAPTER.encode(broadcastMessage)
            socketService.requestResponse(
                RoomRequestType.BROADCAST_MESSAGE.code,
                broadcastMessageByteArray
            )
        } catch (e: Exception) {
            DyteLogger.warn("HiveSocketHandler: Error on broadcast message: ${e.message}")
        }
    }

    override suspend fun joinRoom(roomUuid: String, displayName: String, prejoined: Boolean) {
        val meetingId: String = metaController.getMeetingId()
        // The IP lookup is keyed by this peer's id, and a null result leaves the join request
        // without a location.
        val ipDetail: IpDetailsResponsePayload? = apiClient.getIpDetails(metaController.getPeerId())
        // The location text must split on commas into exactly two parts. For example, "12.5,77.6"
        // gives GeoLocation(12.5f, 77.6f), while "12.5" or "1,2,3" gives null.
        val geoLocation: GeoLocation? = ipDetail?.location?.split(",")?.let {
            if (it.size == 2) {
                GeoLocation(it[0].toFloat(), it[1].toFloat())
            } else {
                null
            }
        }
        val joinRequest = PeerJoinRequest(
            display_name = displayName,
            prejoined = prejoined,
            room_uuid = roomUuid,
            location = geoLocation
        )
        try {
            val requestBuffer = PeerJoinRequest.ADAPTER.encode(joinRequest)
            // Uses send rather than requestResponse, and its return value is not read. The verbose
            // log runs only if send returns without throwing.
            val response = socketService.send(MediaRequestType.JOIN_ROOM.code, requestBuffer)
            DyteLogger.verbose("HiveSocketHandler: joined to socket room")
        } catch (e: Exception) {
            DyteLogger.warn("HiveSocketHandler: Error on join room: ${e.message}")
        }
    }

    /**
     * Returns the decoded join-complete reply, or null when encoding, sending or decoding throws.
     * A null reply also ends in null, because the non-null assertion throws inside the try.
     */
    override suspend fun completeJoinRoom(): PeerJoinCompleteResponse? {
        try {
            // The request is built with default field values, so the SELF_JOIN_COMPLETE code
            // carries the meaning.
            val joinCompleteRequest = PeerJoinCompleteRequest()
            val requestBuffer = PeerJoinCompleteRequest.ADAPTER.encode(joinCompleteRequest)
            val response = socketService.requestResponse(MediaRequestType.SELF_JOIN_COMPLETE.code, requestBuffer)
            return PeerJoinCompleteResponse.ADAPTER.decode(response!!)
        } catch (e: Exception) {
            DyteLogger.warn("HiveSocketHandler: Error on complete join room: ${e.message}")
        }
        return null
    }
}
