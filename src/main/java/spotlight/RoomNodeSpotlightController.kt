/*
 * Carries spotlight over the room-node socket. Tabs go out as ROOM_MESSAGE requests to everyone,
 * or as PEER_MESSAGE requests naming one peer, and room and peer message events are read back.
 * onStart adds one listener for both message events, plus peer-joined events only if the user may
 * spotlight at start. Each event runs in its own coroutine and is dispatched by type. Tagged
 * spotlight bodies go to handleSpotlightAssertion, untagged bodies are relayed to the self
 * controller's listeners as broadcasts, and joins resend the current tab when this user set it.
 */
package spotlight

import app.controllers.MeetingComponents
import app.media.ActiveTabType
import app.util.JsonConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import signaling.ApiMethod
import signaling.WebSocketEvent
import events.SocketEvent
import socket.SocketEventListener
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketRoomMessage

/**
 * Spotlight is sent as room or peer messages tagged roomMessageType "spotlight", and messages with
 * that tag are read back as spotlight; the room's broadcasts reach the self listeners.
 */
class RoomNodeSpotlightController(
    controllerContainer: MeetingComponents,
    scope: CoroutineScope,
) : SpotlightController(controllerContainer, scope) {

    /**
     * onEvent only launches and returns, so a slow handler does not hold up the socket's event
     * dispatch.
     */
    private val socketEventListener = object : SocketEventListener {
        override suspend fun onEvent(event: SocketEvent) {
            scope.launch {
                handleEvent(event)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        registerListeners(isUserAuthorised())
    }

    /**
     * The tag lets receivers tell spotlight apart from other room messages on the same event. A
     * failing request throws to spotlightActiveTab, which logs it.
     */
    override suspend fun sendActiveTab(id: String, type: ActiveTabType) {
        val data = buildJsonObject {
            put("roomMessageType", "spotlight")
            put("userId", meeting.userId)
            put("currentTab", SpotlightController.buildActiveTabMap(id, type))
        }
        controllerContainer.roomNodeSocket.sendRequest(ApiMethod.ROOM_MESSAGE, data)
    }

    /**
     * The peerId inside the body names the single recipient of the PEER_MESSAGE request.
     */
    override suspend fun sendActiveTabToPeer(peerId: String, id: String, type: ActiveTabType) {
        val data = buildJsonObject {
            put("roomMessageType", "spotlight")
            put("userId", meeting.userId)
            put("currentTab", SpotlightController.buildActiveTabMap(id, type))
            put("peerId", peerId)
        }
        controllerContainer.roomNodeSocket.sendRequest(ApiMethod.PEER_MESSAGE, data)
    }

    private fun registerListeners(isUserAuthorised: Boolean) {
        controllerContainer.roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE, socketEventListener,
        )
        controllerContainer.roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_MESSAGE, socketEventListener,
        )
        if (isUserAuthorised) {
            controllerContainer.roomNodeSocket.addMessageEventListener(
                WebSocketEvent.WEB_SOCKET_PEER_JOINED, socketEventListener,
            )
        }
    }

    private suspend fun handleEvent(event: SocketEvent) {
        when (event.type) {
            // Room and peer messages carry the same tagged body, so they share one parser.
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE, WebSocketEvent.WEB_SOCKET_PEER_MESSAGE ->
                handleRoomMessage(event.payload as WebSocketRoomMessage)
            WebSocketEvent.WEB_SOCKET_PEER_JOINED ->
                handlePeerJoined(event.payload as WebSocketMeetingPeerUser)
            else -> Unit
        }
    }

    /**
     * A message without roomMessageType is a broadcast ({"type", "payload"}), which the self
     * listeners hear as the socket service's broadcasts. Non-object payloads and other message
     * types are dropped without logging.
     */
    private fun handleRoomMessage(payload: WebSocketRoomMessage) {
        val message = try {
            val message = payload.payload.jsonObject
            // A missing tag hands the object to onBroadcast, and that return exits
            // handleRoomMessage itself, not just the try. A non-primitive tag throws and is
            // swallowed below.
            val roomMessageType = message["roomMessageType"]?.jsonPrimitive?.content ?: return onBroadcast(message)
            // For example, {"roomMessageType":"chat", ...} is dropped here.
            if (roomMessageType != "spotlight") return
            message
        } catch (e: Exception) {
            return
        }

        // This call sits outside the try, so parse failures are logged by handleSpotlightAssertion
        // rather than silently swallowed.
        handleSpotlightAssertion(message)
    }

    /** The payload's objects and arrays are skipped, as in the socket service's broadcasts. */
    private fun onBroadcast(message: JsonObject) {
        // A body without a type is dropped. For example, {"type":"poll","payload":{"n":3,"o":{}}}
        // gives values containing only "n", and any primitive whose conversion yields null is left
        // out as well.
        val type = message["type"]?.jsonPrimitive?.content ?: return
        val values = HashMap<String, Any>()
        (message["payload"] as? JsonObject)?.forEach { (key, value) ->
            with(JsonConverter) { (value as? JsonPrimitive)?.primitiveToValue() }?.let { values[key] = it }
        }
        // Each broadcast builds a fresh map for the listeners.
        controllerContainer.selfController.notifyListeners { it.onRoomMessage(type, values) }
    }

    // Shares the current spotlight with a newly joined peer when this user set it
    private suspend fun handlePeerJoined(payload: WebSocketMeetingPeerUser) {
        // Joins seen before this user is in the room are not answered.
        if (!meeting.isRoomJoined()) return

        // With no spotlight set yet, there is nothing to share.
        val activeTab = activeTabState.value ?: return

        // This skips our own join. Only the user who set the tab replies, so a newcomer is not
        // sent the tab by every participant.
        if (payload.id != meeting.id && activeTab.userId == meeting.userId) {
            spotlightActiveTabToPeer(payload.id, activeTab.id, activeTab.type)
        }
    }
}
