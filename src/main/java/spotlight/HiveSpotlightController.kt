/*
 * Carries spotlight over the socket service, sending each tab as a JSON payload to the whole room
 * or to chosen peers through the room session cast to HiveController. Incoming protobuf
 * notifications are decoded and handed to the base class's handleSpotlightAssertion. onStart
 * registers one shared listener for room broadcasts and peer broadcasts. It also registers for
 * peer-join notifications, but only when the user may spotlight at start. Each notification runs
 * in its own coroutine and is routed by request-type code.
 */
package spotlight

import app.controllers.HiveController
import app.controllers.MeetingComponents
import app.media.ActiveTabType
import app.socket.MediaConstants
import app.socket.MessageHandler
import app.util.JsonConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import media.edge.PeerJoinBroadcastResponse
import sdp.json
import socket.room.BroadcastMessage

/**
 * Spotlight is sent and read back as room broadcasts whose type is "spotlight".
 */
class HiveSpotlightController(
    controllerContainer: MeetingComponents,
    scope: CoroutineScope,
) : SpotlightController(controllerContainer, scope) {

    /**
     * Notifications without data are dropped and the name argument is ignored. The work is
     * launched in scope, so the socket callback returns without waiting for decoding or sending.
     */
    private val socketEventListener = object : MessageHandler {
        override fun onMessage(type: Int, name: String?, data: ByteArray?) {
            scope.launch {
                val bytes = data ?: return@launch
                handleEvent(type, bytes)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Permission is read once here, so a later change in permission neither adds nor removes
        // the peer-join handler.
        registerListeners(isUserAuthorised())
    }

    /**
     * The body is {"userId", "currentTab": {"id", "type"}}, the shape handleSpotlightAssertion
     * reads back. A failing cast or send throws to spotlightActiveTab, which logs it and leaves
     * the state unchanged.
     */
    override suspend fun sendActiveTab(id: String, type: ActiveTabType) {
        val data = buildJsonObject {
            put("userId", meeting.userId)
            put("currentTab", SpotlightController.buildActiveTabMap(id, type))
        }
        (controllerContainer.roomSession as HiveController).broadcastMessage("spotlight", data)
    }

    /**
     * Same body as the room-wide send, but delivered through broadcastToPeers to a single-element
     * peer list.
     */
    override suspend fun sendActiveTabToPeer(peerId: String, id: String, type: ActiveTabType) {
        val data = buildJsonObject {
            put("userId", meeting.userId)
            put("currentTab", SpotlightController.buildActiveTabMap(id, type))
        }
        (controllerContainer.roomSession as HiveController).broadcastToPeers("spotlight", listOf(peerId), data)
    }

    private fun registerListeners(isUserAuthorised: Boolean) {
        controllerContainer.sockratesSocketService.setNotificationHandler(
            MediaConstants.RoomRequestType.BROADCAST_MESSAGE.code, socketEventListener,
        )
        controllerContainer.sockratesSocketService.setNotificationHandler(
            MediaConstants.RoomRequestType.BROADCAST_TO_PEERS.code, socketEventListener,
        )
        if (isUserAuthorised) {
            controllerContainer.sockratesSocketService.setNotificationHandler(
                MediaConstants.MediaRequestType.PEER_JOINED_BROADCAST.code, socketEventListener,
            )
        }
    }

    /**
     * Codes that match neither branch are ignored.
     */
    private suspend fun handleEvent(type: Int, bytes: ByteArray) {
        if (type == MediaConstants.RoomRequestType.BROADCAST_MESSAGE.code ||
            type == MediaConstants.RoomRequestType.BROADCAST_TO_PEERS.code
        ) {
            handleSpotlightMessage(bytes)
        } else if (type == MediaConstants.MediaRequestType.PEER_JOINED_BROADCAST.code) {
            handlePeerJoined(bytes)
        }
    }

    // Shares the current spotlight with a newly joined peer when this user set it
    private suspend fun handlePeerJoined(bytes: ByteArray) {
        // Joins seen before this user is in the room are not answered.
        if (!meeting.isRoomJoined()) return

        // A payload that fails to decode, or that carries no participant, ends the handler
        // silently.
        val peer = try {
            PeerJoinBroadcastResponse.ADAPTER.decode(bytes).participant ?: return
        } catch (_: Exception) {
            return
        }

        val activeTab = activeTabState.value ?: return

        // This skips the echo of our own join. Only the user who set the tab replies, so each
        // newcomer gets the spotlight from its setter alone.
        if (peer.peer_id != meeting.id && activeTab.userId == meeting.userId) {
            spotlightActiveTabToPeer(peer.peer_id, activeTab.id, activeTab.type)
        }
    }

    private fun handleSpotlightMessage(bytes: ByteArray) {
        val response = try {
            BroadcastMessage.ADAPTER.decode(bytes)
        } catch (_: Exception) {
            return
        }

        // All room broadcasts reach this handler, so non-spotlight types are filtered out here.
        if (response.type != "spotlight") return

        val payload = try {
            // The payload bytes are parsed as JSON. A parse failure, or a value that is not an
            // object, throws and is logged with the raw message.
            with(JsonConverter) { json.decodeByteString(response.payload) }.jsonObject
        } catch (e: Exception) {
            logger.warn(
                "SpotlightController::invalid spotlight assertion received::${e.message}",
                mapOf("room_message" to response.toString()),
            )
            return
        }

        handleSpotlightAssertion(payload)
    }
}
