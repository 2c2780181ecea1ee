/*
 * Turns one raw socket message string into a typed SocketEvent. parse first decodes the whole
 * string as a SocketEventEnvelope. findEventType then maps the envelope's event name onto a
 * WebSocketEvent by comparing it with each entry's path, and decodePayload picks the data class
 * for that event and decodes the payload object into it. All decoding goes through the one json
 * format taken from HttpClientHolder. Any step that cannot produce a value ends in an exception
 * out of parse, never in a null event.
 */
package socket

import app.api.HttpClientHolder
import events.SocketEvent
import events.SocketEventEnvelope
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import room.CreateTransport
import ra.JoinRoomModel
import room.RoomState
import room.RouterCapability
import signaling.WebSocketEvent
import socket.inbound.ConsumerModel
import socket.inbound.WebSocketActiveSpeakerModel
import socket.inbound.WebSocketChatMessage
import socket.inbound.WebSocketChatMessagesModel
import socket.inbound.WebSocketConnectTransportModel
import socket.inbound.WebSocketConsumerControl
import socket.inbound.WebSocketGetPage
import socket.inbound.WebSocketKicked
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerLeftUser
import socket.inbound.WebSocketPeerMuted
import socket.inbound.WebSocketPeerPinned
import socket.inbound.WebSocketPluginDisabled
import socket.inbound.WebSocketPluginEnabled
import socket.inbound.WebSocketPluginMessage
import socket.inbound.WebSocketPoll
import socket.inbound.WebSocketPolls
import socket.inbound.WebSocketProducerClosed
import socket.inbound.WebSocketProducerConnect
import socket.inbound.WebSocketRequestToJoinStagePeerAdded
import socket.inbound.WebSocketResumeConsumer
import socket.inbound.WebSocketRoomMessage
import socket.inbound.WebSocketSelectedPeersModel
import socket.inbound.WebSocketStagePeer
import socket.inbound.WebSocketStatusChange
import socket.inbound.WebSocketWaitlistPeerAdded
import socket.inbound.WebSocketWaitlistPeerClosed

class MessageParser : SocketIoMessageParser {

    /**
     * The envelope and every payload model are read with this same format, so its settings (for
     * example how unknown keys are treated) apply to all of them alike.
     */
    private val json = HttpClientHolder.jsonFormat

    /**
     * Find the enum value from the string representation of the event type key
     */
    private fun findEventType(event: String?) : WebSocketEvent? {
        // A null name short-circuits to null, which parse turns into an IllegalArgumentException.
        return if (event != null) {
            // Scans all entries in order and returns the first whose path equals the name exactly,
            // so matching is case-sensitive and an unknown name gives null.
            WebSocketEvent.entries.find { it.path == event }
        } else {
            null
        }
    }

    /**
     * Decode the JsonElement from the transport into a data class model
     */
    private fun decodePayload(event: WebSocketEvent, payload: JsonObject?) : SocketEventPayload? {
        // A missing payload yields null, which parse reports as an unsupported payload even when
        // the event type itself was found.
        if (payload == null) {
            return null
        }

        // This when is used as an expression over the enum, so it must cover every WebSocketEvent
        // entry, and adding an entry without a branch here fails compilation. A payload whose
        // fields do not fit the chosen model makes decodeFromJsonElement throw, and that exception
        // passes straight out of parse.
        return when(event) {
            WebSocketEvent.WEB_SOCKET_ROOM_STATE -> {
                 json.decodeFromJsonElement<RoomState>(payload)
            }
            WebSocketEvent.WEB_SOCKET_ROUTER_CAPABILITY -> json.decodeFromJsonElement<RouterCapability>(payload)
            WebSocketEvent.WEB_SOCKET_CREATE_TRANSPORT -> json.decodeFromJsonElement<CreateTransport>(payload)
            WebSocketEvent.WEB_SOCKET_JOIN_ROOM -> json.decodeFromJsonElement<JoinRoomModel>(payload)
            WebSocketEvent.WEB_SOCKET_PEER_JOINED -> json.decodeFromJsonElement<WebSocketMeetingPeerUser>(payload)
            WebSocketEvent.WEB_SOCKET_SELECTED_PEERS -> json.decodeFromJsonElement<WebSocketSelectedPeersModel>(payload)
            WebSocketEvent.WEB_SOCKET_NEW_CONSUMER -> json.decodeFromJsonElement<ConsumerModel>(payload)
            WebSocketEvent.WEB_SOCKET_CONNECT_TRANSPORT -> json.decodeFromJsonElement<WebSocketConnectTransportModel>(payload)
            WebSocketEvent.WEB_SOCKET_PRODUCER_CONNECT -> json.decodeFromJsonElement<WebSocketProducerConnect>(payload)
            // Mute and unmute share one model, so a handler tells them apart by the type stored in
            // SocketEvent, not by the payload.
            WebSocketEvent.WEB_SOCKET_PEER_MUTED, WebSocketEvent.WEB_SOCKET_PEER_UNMUTED -> json.decodeFromJsonElement<WebSocketPeerMuted>(payload)
            WebSocketEvent.WEB_SOCKET_PRODUCER_CLOSED -> json.decodeFromJsonElement<WebSocketProducerClosed>(payload)
            WebSocketEvent.WEB_SOCKET_RESUME_CONSUMER -> json.decodeFromJsonElement<WebSocketResumeConsumer>(payload)
            WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER, WebSocketEvent.WEB_SOCKET_PAUSE_CONSUMER -> {
                json.decodeFromJsonElement<WebSocketConsumerControl>(payload)
            }
            WebSocketEvent.WEB_SOCKET_PEER_LEFT -> json.decodeFromJsonElement<WebSocketPeerLeftUser>(payload)
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGE -> json.decodeFromJsonElement<WebSocketChatMessage>(payload)
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGES -> json.decodeFromJsonElement<WebSocketChatMessagesModel>(payload)
            WebSocketEvent.WEB_SOCKET_ON_POLLS -> json.decodeFromJsonElement<WebSocketPolls>(payload)
            WebSocketEvent.WEB_SOCKET_ON_POLL -> json.decodeFromJsonElement<WebSocketPoll>(payload)
            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_ADDED -> json.decodeFromJsonElement<WebSocketWaitlistPeerAdded>(payload)
            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_CLOSED -> json.decodeFromJsonElement<WebSocketWaitlistPeerClosed>(payload)
            WebSocketEvent.WEB_SOCKET_GET_PAGE -> json.decodeFromJsonElement<WebSocketGetPage>(payload)
            WebSocketEvent.WEB_SOCKET_ACTIVE_SPEAKER -> json.decodeFromJsonElement<WebSocketActiveSpeakerModel>(payload)
            WebSocketEvent.WEB_SOCKET_PEER_PINNED -> json.decodeFromJsonElement<WebSocketPeerPinned>(payload)
            WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED -> json.decodeFromJsonElement<WebSocketPluginEnabled>(payload)
            WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED -> json.decodeFromJsonElement<WebSocketPluginDisabled>(payload)
            // Plugin events are not decoded into fields; the JsonObject is wrapped as it arrived,
            // leaving its shape to whoever handles the event.
            WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT, WebSocketEvent.WEB_SOCKET_PLUGIN_DATA -> {
                WebSocketPluginMessage(payload)
            }
            // These six stage and presenting events all decode into WebSocketStagePeer.
            WebSocketEvent.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            WebSocketEvent.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            WebSocketEvent.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            WebSocketEvent.WEB_SOCKET_PEER_STARTED_PRESENTING,
            WebSocketEvent.WEB_SOCKET_PEER_STOPPED_PRESENTING -> json.decodeFromJsonElement<WebSocketStagePeer>(payload)
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED -> json.decodeFromJsonElement<WebSocketRequestToJoinStagePeerAdded>(payload)
            // Room and peer messages, like plugin messages, keep their JsonObject undecoded.
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE,
            WebSocketEvent.WEB_SOCKET_PEER_MESSAGE -> WebSocketRoomMessage(payload)
            WebSocketEvent.WEB_SOCKET_KICKED -> json.decodeFromJsonElement<WebSocketKicked>(payload)
            // Fourteen events decode into the same WebSocketStatusChange class;
            // WEB_SOCKET_WAITLIST_ACCEPTED and WEB_SOCKET_WAITLIST_REJECTED, for example, differ
            // only in SocketEvent.type.
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO,
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO,
            WebSocketEvent.WEB_SOCKET_NO_ACTIVE_SPEAKER,
            WebSocketEvent.WEB_SOCKET_RECORDING_STARTED,
            WebSocketEvent.WEB_SOCKET_RECORDING_STOPPED,
            WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO,
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED, 
            WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE, 
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING, 
            WebSocketEvent.WEB_SOCKET_STOPPED_PRESENTING,
            WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO,
            WebSocketEvent.WEB_SOCKET_WAITLIST_ACCEPTED,
            WebSocketEvent.WEB_SOCKET_WAITLIST_REJECTED -> json.decodeFromJsonElement<WebSocketStatusChange>(payload)
        }
    }

    /**
     * Trace: an envelope whose eventName equals the path of WEB_SOCKET_PEER_UNMUTED and whose
     * payload is an object gives SocketEvent(WEB_SOCKET_PEER_UNMUTED, a WebSocketPeerMuted); an
     * unmatched name throws before the payload is looked at.
     */
    override fun parse(response: String): SocketEvent {
        // Malformed JSON, or text that does not fit SocketEventEnvelope, throws here from the
        // serializer before any event lookup.
        val decodeMessage = json.decodeFromString<SocketEventEnvelope>(response)
        val type = decodeMessage.eventName
        val payload = decodeMessage.payload
        val event = findEventType(type) ?: throw IllegalArgumentException("event type not supported ${type}")
        // Every branch of decodePayload returns a value, so this throw fires only when the
        // envelope has no payload, and its message then ends in null.
        val decodedPayload = decodePayload(event, payload) ?: throw IllegalArgumentException("payload object not supported ${payload}")
        return SocketEvent(event, decodedPayload)
    }
}
