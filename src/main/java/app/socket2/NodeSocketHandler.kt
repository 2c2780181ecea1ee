/*
 * Declares the room-node side of joining and broadcasting. One call registers every broadcast
 * handler at once, two calls send broadcasts, and joinRoom and completeJoinRoom carry the join,
 * the latter with a nullable response.
 */
package app.socket2

import app.socket.MessageHandler
import kotlinx.serialization.json.JsonElement
import media.edge.PeerJoinCompleteResponse

/**
 * Room joining and broadcasts over the socket service, as the hive controller uses them.
 */
interface NodeSocketHandler {
    fun registerBroadcastListeners(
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
    )

    /**
     * Unlike broadcastMessage below, this addresses only the listed peerIds; both carry a type
     * string and a JSON payload.
     */
    suspend fun broadcastMessageToPeers(type: String, peerIds: List<String>, payload: JsonElement)

    suspend fun broadcastMessage(type: String, payload: JsonElement)

    suspend fun joinRoom(roomUuid: String, displayName: String, prejoined: Boolean)

    suspend fun completeJoinRoom(): PeerJoinCompleteResponse?
}
