// Stand-in of the meeting backend (not the real service): the state it keeps per room, shared by its
// REST routes, its socket service and its room node. Every change happens under [Rooms.lock].
package backend

import io.ktor.util.decodeBase64String
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * What an auth token says: the token is `header.payload.signature` with a base64 JSON payload
 * holding meetingId (required), and optionally participantId, name, preset ("host" or other),
 * orgId, waitingRoom (true: a non-host waits until a host lets it in).
 */
class Participant(val token: String, val meetingId: String, val id: String, val name: String,
                  val host: Boolean, val orgId: String, val waitingRoom: Boolean) {
    companion object {
        fun of(token: String?): Participant? = try {
            val claims = Json.parseToJsonElement(token!!.split('.')[1].decodeBase64String()).jsonObject
            fun s(k: String) = claims[k]?.jsonPrimitive?.contentOrNull
            val id = s("participantId") ?: UUID.nameUUIDFromBytes(token.toByteArray()).toString()
            Participant(token, s("meetingId")!!, id, s("name") ?: "Participant ${id.take(4)}",
                s("preset") == "host", s("orgId") ?: "org", claims["waitingRoom"]?.jsonPrimitive?.booleanOrNull == true)
        } catch (e: Exception) {
            null
        }

        /** The token for a participant, in the form [of] reads (for the README and tests). */
        fun token(meetingId: String, participantId: String, name: String, host: Boolean = false): String {
            val enc = java.util.Base64.getUrlEncoder().withoutPadding()
            val claims = """{"meetingId":"$meetingId","participantId":"$participantId","name":"$name","preset":"${if (host) "host" else "participant"}"}"""
            return "e30." + enc.encodeToString(claims.toByteArray()) + ".local"
        }
    }
}

class Producer(val id: String, val kind: String, var paused: Boolean, val screenShare: Boolean,
               val appData: String?, val transportId: String?, val trackId: String, val streamId: String, val mimeType: String?,
               val rtpParameters: String? = null)

class Consumer(val id: String, val producerId: String, val producerPeerId: String, var paused: Boolean)

class Poll(val id: String, val question: String, val anonymous: Boolean, val hideVotes: Boolean,
           val createdBy: String, val createdByUserId: String, val options: List<String>) {
    /** option index -> (peer id -> name) */
    val votes = options.map { LinkedHashMap<String, String>() }
}

class Chat(val id: String, val peerId: String, val userId: String, val name: String, val type: Int,
           val payload: String, val time: Long, val targets: List<String>?, val json: JsonObject?)

/** One peer of a room: who it is, its media, and the sockets it talks over. */
class Peer(val id: String, val participant: Participant, var name: String) {
    /** The binary socket service connection and the room-node socket, when connected. */
    var hive: SocketServiceConnection? = null
    var node: io.socket.socketio.server.SocketIoSocket? = null
    var joinedHive = false
    var joinedMedia = false
    var joinedNode = false
    var waitlisted = false
    var admitted = false
    /** A non-host whose token asks for the waiting room waits until a host lets it in. */
    val mustWait get() = participant.waitingRoom && !participant.host && !admitted
    var stage = "OFF_STAGE"
    var pinned = false
    val transports = LinkedHashMap<String, Boolean>()
    var subscriber: Subscriber? = null
    /** The next mid of a room-node consumer on this peer's receiving transport. */
    var consumerMids = 0
    val producers = LinkedHashMap<String, Producer>()
    val consumers = LinkedHashMap<String, Consumer>()
    val userId get() = participant.id
}

class Room(val id: String) {
    val title get() = "Meeting $id"
    val useSocketService: Boolean get() = Rooms.socketServiceRoom(id)
    val uuid = UUID.nameUUIDFromBytes(id.toByteArray()).toString()
    val createdAt = System.currentTimeMillis()
    val peers = LinkedHashMap<String, Peer>()
    val chats = ArrayList<Chat>()
    val polls = LinkedHashMap<String, Poll>()
    /** plugin id -> peer that enabled it */
    val plugins = LinkedHashMap<String, String>()
    /** plugin id -> store name -> key -> payload */
    val stores = HashMap<String, HashMap<String, LinkedHashMap<String, okio.ByteString>>>()
    var recording: String? = null
    var livestream: String? = null
    var pinned: String? = null
    /** The active speaker: with no audio to measure, the peer whose microphone was most recently turned on. */
    var speaker: String? = null
    /** The tiles a grid page holds on a mobile client (the presets' max_video_streams), by which the room node pages. */
    var maxVideoStreams = 9
    /** The meeting's view type ("GROUP_CALL", "CHAT", ...), which every preset carries. */
    var viewType = "GROUP_CALL"
    /** The chat channels of the room, made by the organisation (there is no client call for it). */
    val channels = ArrayList<app.chat.ChatChannel>()
    val joined get() = peers.values.filter { !it.waitlisted && (it.joinedHive || it.joinedNode) }

    /** Every participant that ever joined: user id -> name. */
    val added = LinkedHashMap<String, String>()

    fun peer(id: String, p: Participant, name: String = p.name) = peers.getOrPut(id) { Peer(id, p, name) }.also { added[p.id] = it.name }
}

object Rooms {
    val lock = Any()
    val rooms = ConcurrentHashMap<String, Room>()

    /** The bodies of the log uploads received, in order. */
    val logs = java.util.concurrent.ConcurrentLinkedQueue<String>()
    /** The bodies of the call stats batches received, in order. */
    val callStats = java.util.concurrent.ConcurrentLinkedQueue<String>()

    /** The feature flags every identity gets: name -> value. */
    val flags = ConcurrentHashMap<String, String>()

    /** Uploaded files of presigned URLs: path -> bytes. */
    val files = ConcurrentHashMap<String, ByteArray>()

    /**
     * The server's own per-room setting: which rooms use the socket service (hive media) rather
     * than the room node. System property backend.socketServiceRooms: comma-separated meeting
     * ids or id prefixes ending in "*" ("hive-*"), or "*" for all rooms; unset, every room uses the room node.
     */
    fun socketServiceRoom(id: String): Boolean {
        val setting = System.getProperty("backend.socketServiceRooms") ?: return false
        return setting.split(',').map { it.trim() }.any { it == id || it.endsWith('*') && id.startsWith(it.dropLast(1)) }
    }

    fun room(id: String) = rooms.getOrPut(id) { Room(id) }

    fun newId(): String = UUID.randomUUID().toString()
}
