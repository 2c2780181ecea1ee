// Stand-in of the meeting backend (not the real service): its room node, a socket.io server
// (io.socket:socket.io-server) bridged onto Ktor at /socket.io/ (polling through servlet proxies,
// websocket through an EngineIoWebSocket). Requests come as "event://client-simple-message"
// {"type": <ApiMethod>, "payload": ...} with an ack; pushes go out as "event://server-simple-message"
// {"type": "websocket/...", "payload": {...}}.
package backend

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.queryString
import io.ktor.server.request.receiveChannel
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.toByteArray
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoServerOptions
import io.socket.engineio.server.EngineIoWebSocket
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import jakarta.servlet.ReadListener
import jakarta.servlet.ServletInputStream
import jakarta.servlet.ServletOutputStream
import jakarta.servlet.WriteListener
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import room.CreateTransport
import room.RoomState
import room.RoomStateData
import room.RouterCapability
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.SocketEventPayload
import socket.inbound.WebSocketActiveSpeakerModel
import socket.inbound.ConsumerModel
import socket.inbound.ParticipantFlags
import socket.inbound.PeerPresetInfo
import socket.inbound.PollData
import socket.inbound.PollOptionData
import socket.inbound.PollVoteData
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
import socket.inbound.WebSocketPoll
import socket.inbound.WebSocketPolls
import socket.inbound.WebSocketProducerClosed
import socket.inbound.WebSocketProducerConnect
import socket.inbound.WebSocketResumeConsumer
import socket.inbound.WebSocketStagePeer
import socket.inbound.WebSocketStageStatus
import socket.inbound.WebSocketStatusChange
import socket.inbound.WebSocketWaitlistPeerAdded
import socket.inbound.WebSocketWaitlistPeerClosed
import okio.ByteString.Companion.encodeUtf8
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The engine's timers (pings, timeouts) run under [Rooms.lock] too, like every other call into the engine. */
private val timers = object : ScheduledThreadPoolExecutor(1, { r -> Thread(r, "engine.io timers").apply { isDaemon = true } }) {
    private fun <V> locked(task: RunnableScheduledFuture<V>) = object : RunnableScheduledFuture<V> by task {
        override fun run() = synchronized(Rooms.lock) { task.run() }
    }
    override fun <V> decorateTask(r: Runnable, task: RunnableScheduledFuture<V>) = locked(task)
    override fun <V> decorateTask(c: Callable<V>, task: RunnableScheduledFuture<V>) = locked(task)
}

private val engine = EngineIoServer(EngineIoServerOptions.newFromDefault().setAllowSyncPolling(true).setCorsHandlingDisabled(true)
    .also { it.scheduledExecutorService = timers })
private val io = SocketIoServer(engine).also { server ->
    server.namespace("/").on("connection") { args -> synchronized(Rooms.lock) { RoomNode.connected(args[0] as SocketIoSocket) } }
}

fun Route.roomNode() {
    get("/socket.io/") { polling(call) }
    post("/socket.io/") { polling(call) }
    webSocket("/socket.io/") {
        val out = Channel<Frame>(Channel.UNLIMITED)
        val headers = call.request.headers.names().associateWith { call.request.headers.getAll(it)!! }
        val query = call.request.queryParameters.names().associateWith { call.request.queryParameters[it]!! }
        val ws = object : EngineIoWebSocket() {
            override fun getQuery() = query
            override fun getConnectionHeaders() = headers
            override fun write(message: String) { out.trySend(Frame.Text(message)) }
            override fun write(message: ByteArray) { out.trySend(Frame.Binary(true, message)) }
            override fun close() { out.trySend(Frame.Close()) }
        }
        val writer = launch { for (frame in out) { outgoing.send(frame); if (frame is Frame.Close) break } }
        synchronized(Rooms.lock) { engine.handleWebSocket(ws) }
        try {
            for (frame in incoming) synchronized(Rooms.lock) {
                when (frame) {
                    is Frame.Text -> ws.emit("message", frame.readText())
                    is Frame.Binary -> ws.emit("message", frame.readBytes())
                    else -> {}
                }
            }
        } finally {
            synchronized(Rooms.lock) { ws.emit("close") }
            writer.cancel()
        }
    }
}

/** One engine.io polling request, handed to the engine through proxies of the servlet interfaces. */
private suspend fun polling(call: ApplicationCall) {
    val body = call.receiveChannel().toByteArray()
    val attributes = HashMap<String, Any?>()
    val input = body.inputStream()
    // This request proxy answers only the methods listed below. getParameter, getContentType and
    // getRequestURI give null here, while a servlet container fills them from the request.
    val request = proxy(HttpServletRequest::class.java) { name, a ->
        when (name) {
            "getMethod" -> call.request.httpMethod.value
            "getQueryString" -> call.request.queryString()
            "getHeader" -> call.request.headers[a[0] as String]
            "getHeaders" -> Collections.enumeration(call.request.headers.getAll(a[0] as String) ?: emptyList())
            "getHeaderNames" -> Collections.enumeration(call.request.headers.names())
            "getContentLength" -> body.size
            "getAttribute" -> attributes[a[0]]
            "setAttribute" -> attributes.put(a[0] as String, a[1]).let { null }
            "getInputStream" -> object : ServletInputStream() {
                override fun read() = input.read()
                override fun isFinished() = input.available() == 0
                override fun isReady() = true
                // The read listener is dropped and isReady is always true, so only blocking reads
                // work. A servlet container would call the listener back as data arrives.
                override fun setReadListener(l: ReadListener?) {}
            }
            else -> null
        }
    }
    var status = 200
    var type = "text/plain; charset=UTF-8"
    val headers = ArrayList<Pair<String, String>>()
    val bytes = ByteArrayOutputStream()
    val writer = PrintWriter(bytes.writer(Charsets.UTF_8), true)
    val response = proxy(HttpServletResponse::class.java) { name, a ->
        when (name) {
            "setStatus" -> { status = a[0] as Int; null }
            "setContentType" -> { type = a[0] as String; null }
            "addHeader", "setHeader" -> { headers += (a[0] as String) to (a[1] as String); null }
            "getWriter" -> writer
            "getOutputStream" -> object : ServletOutputStream() {
                override fun write(b: Int) = bytes.write(b)
                override fun isReady() = true
                // The write listener is dropped and isReady is always true, whereas a servlet
                // container calls the listener when writing becomes possible.
                override fun setWriteListener(l: WriteListener?) {}
            }
            else -> null
        }
    }
    synchronized(Rooms.lock) { engine.handleRequest(request, response) }
    writer.flush()
    headers.filter { !it.first.equals(HttpHeaders.ContentType, true) && !it.first.equals(HttpHeaders.ContentLength, true) }
        .forEach { call.response.headers.append(it.first, it.second) }
    call.respondBytes(bytes.toByteArray(), ContentType.parse(type), HttpStatusCode.fromValue(status))
}

@Suppress("UNCHECKED_CAST")
private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
        answer(m.name, a ?: emptyArray()) ?: when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            else -> null
        }
    } as T

object RoomNode {
    private const val PUSH = "event://server-simple-message"

    private fun <T : SocketEventPayload> envelope(event: WebSocketEvent, serializer: KSerializer<T>, payload: T) =
        envelope(event, json.encodeToJsonElement(serializer, payload).jsonObject)

    private fun envelope(event: WebSocketEvent, payload: JsonObject) =
        buildJsonObject { put("type", event.path); put("payload", payload) }.toString()

    /** The join-room reply (ra.JoinRoomModel: peers, waitingPeers, pinnedPeerId). */
    private fun joinRoom(peers: List<WebSocketMeetingPeerUser>, waiting: List<WebSocketWaitlistPeerAdded>, pinned: String?) =
        envelope(WebSocketEvent.WEB_SOCKET_JOIN_ROOM, buildJsonObject {
            put("peers", JsonArray(peers.map { json.encodeToJsonElement(WebSocketMeetingPeerUser.serializer(), it) }))
            put("waitingPeers", JsonArray(waiting.map { json.encodeToJsonElement(WebSocketWaitlistPeerAdded.serializer(), it) }))
            pinned?.let { put("pinnedPeerId", it) }
        })

    private fun Room.online(except: Peer? = null) = peers.values.filter { it.node != null && it.joinedNode && !it.waitlisted && it !== except }

    private fun send(to: Collection<Peer>, message: String) = to.forEach { it.node?.send(PUSH, message) }

    private fun user(p: Peer) = WebSocketMeetingPeerUser(id = p.id, userId = p.userId, name = p.name, isHost = p.participant.host,
        customParticipantId = p.userId, flags = ParticipantFlags(), presetInfo = PeerPresetInfo(if (p.participant.host) "host" else "participant"),
        stageStatus = WebSocketStageStatus.valueOf(p.stage), audioMuted = p.producers.values.none { it.kind == "audio" && !it.paused },
        videoEnabled = p.producers.values.any { it.kind == "video" && !it.screenShare && !it.paused }, joinedRoom = p.joinedNode, isPinned = p.room().pinned == p.id)

    private fun Peer.room() = Rooms.room(participant.meetingId)

    private fun pollData(p: Poll) = PollData(p.id, p.question, p.anonymous, p.hideVotes, p.createdBy,
        p.options.mapIndexed { i, text -> PollOptionData(text, p.votes[i].size, p.votes[i].map { (id, name) -> PollVoteData(id, name) }) })

    fun connected(socket: SocketIoSocket) {
        val q = socket.initialQuery
        val participant = Participant.of(q["authToken"])
        val peerId = q["peerId"]
        if (participant == null || peerId == null) return socket.disconnect(true)
        val room = Rooms.room(participant.meetingId)
        val peer = room.peer(peerId, participant)
        val old = peer.node
        peer.node = socket
        old?.disconnect(true)
        socket.on("event://client-simple-message") { args ->
            synchronized(Rooms.lock) {
                val ack = args.lastOrNull() as? SocketIoSocket.ReceivedByLocalAcknowledgementCallback
                val message = json.parseToJsonElement(args[0].toString()).jsonObject
                val reply = try {
                    handle(room, peer, message["type"]?.jsonPrimitive?.content, message["payload"])
                } catch (e: Exception) {
                    """{"success":false,"error":"${e.message?.replace("\"", "'")}"}"""
                }
                ack?.sendAcknowledgement(reply)
            }
        }
        socket.on("disconnect") {
            synchronized(Rooms.lock) {
                if (peer.node === socket) {
                    peer.node = null
                    left(room, peer)
                }
            }
        }
    }

    private fun handle(room: Room, self: Peer, type: String?, payload: JsonElement?): String {
        val body = payload as? JsonObject ?: JsonObject(emptyMap())
        fun str(k: String) = body[k]?.jsonPrimitive?.contentOrNull
        fun target() = room.peers[str("id") ?: str("peerId") ?: ""]
        val ok = """{"success":true}"""
        if (type == "pluginEvent" || type == "storePluginData" || type == "getPluginData") return plugin(room, self, type, body)
        val method = ApiMethod.entries.firstOrNull { it.methodName == type } ?: return """{"success":false}"""
        if (!self.participant.host && method in hostOnly) return """{"success":false,"error":"Not allowed"}"""
        when (method) {
            ApiMethod.JOIN_ROOM -> {
                str("displayName")?.let { self.name = it }
                self.joinedNode = true
                self.stage = joiningStage(self.participant)
                // A peer that must wait is told it waits, and joins again once a host lets it in.
                if (self.mustWait) {
                    self.waitlisted = true
                    val waiting = envelope(WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_ADDED, WebSocketWaitlistPeerAdded.serializer(), WebSocketWaitlistPeerAdded(self.id, self.name))
                    send(room.online().filter { it.participant.host }, waiting)
                    return waiting
                }
                send(room.online(self), envelope(WebSocketEvent.WEB_SOCKET_PEER_JOINED, WebSocketMeetingPeerUser.serializer(), user(self)))
                val others = room.online(self)
                // the media already in the room reaches the new peer after its join reply
                timers.execute { others.forEach { o -> o.producers.values.forEach { consume(self, o, it) } } }
                return joinRoom(others.map(::user) + listOfNotNull(room.recording?.let { recorder(room) }),
                    if (self.participant.host) room.peers.values.filter { it.waitlisted }.map { WebSocketWaitlistPeerAdded(it.id, it.name) } else emptyList(), room.pinned)
            }
            ApiMethod.GET_ROOM_STATE -> return envelope(WebSocketEvent.WEB_SOCKET_ROOM_STATE, RoomState.serializer(), RoomState(RoomStateData(room.id, room.uuid, room.title,
                room.online().map(::user), room.plugins.map { (id, by) -> WebSocketPluginEnabled(id, by) }, java.time.Instant.ofEpochMilli(room.createdAt).toString())))
            ApiMethod.GET_ROUTER_RTP_CAPABILITIES -> return envelope(WebSocketEvent.WEB_SOCKET_ROUTER_CAPABILITY, RouterCapability.serializer(), RouterCapability(
                json.parseToJsonElement("""{"codecs":[{"kind":"audio","mimeType":"audio/opus","clockRate":48000,"channels":2,"preferredPayloadType":100},
                    {"kind":"video","mimeType":"video/VP8","clockRate":90000,"preferredPayloadType":101}],"headerExtensions":[]}""").jsonObject))
            ApiMethod.CREATE_WEB_RTC_TRANSPORT -> {
                val id = Rooms.newId()
                self.transports[id] = body["consuming"]?.jsonPrimitive?.booleanOrNull ?: (str("direction") == "recv")
                return envelope(WebSocketEvent.WEB_SOCKET_CREATE_TRANSPORT, CreateTransport.serializer(), CreateTransport(id,
                    json.parseToJsonElement("""{"usernameFragment":"${id.take(8)}","password":"${Rooms.newId().replace("-", "")}","iceLite":true}"""),
                    JsonArray(emptyList()),
                    json.parseToJsonElement("""{"role":"auto","fingerprints":[{"algorithm":"sha-256","value":"${(0 until 32).joinToString(":") { "%02X".format(it * 7) }}"}]}""")))
            }
            ApiMethod.CONNECT_WEB_RTC_TRANSPORT -> return envelope(WebSocketEvent.WEB_SOCKET_CONNECT_TRANSPORT, WebSocketConnectTransportModel.serializer(), WebSocketConnectTransportModel(str("transportId") ?: ""))
            ApiMethod.PRODUCE -> {
                val id = Rooms.newId()
                val kind = str("kind") ?: "audio"
                val appData = body["appData"]
                val screen = (appData as? JsonObject)?.get("screenShare")?.jsonPrimitive?.booleanOrNull == true
                val producer = Producer(id, kind, body["paused"]?.jsonPrimitive?.booleanOrNull == true, screen, appData?.toString(), str("transportId"), id, self.id,
                    null, body["rtpParameters"]?.toString())
                self.producers[id] = producer
                room.online(self).forEach { consume(it, self, producer) }
                micOn(room, self, producer)
                return envelope(WebSocketEvent.WEB_SOCKET_PRODUCER_CONNECT, WebSocketProducerConnect.serializer(), WebSocketProducerConnect(id))
            }
            ApiMethod.PAUSE_PRODUCER, ApiMethod.RESUME_PRODUCER, ApiMethod.CLOSE_PRODUCER -> {
                val producer = self.producers[str("producerId")] ?: return """{"success":false}"""
                producer.paused = method == ApiMethod.PAUSE_PRODUCER
                if (method == ApiMethod.CLOSE_PRODUCER) closeProducer(room, self, producer)
                else room.online(self).forEach { p -> p.consumers.values.filter { it.producerId == producer.id }.forEach { c ->
                    p.node?.send(PUSH, if (producer.paused) envelope(WebSocketEvent.WEB_SOCKET_PAUSE_CONSUMER, WebSocketConsumerControl.serializer(), WebSocketConsumerControl(c.id, self.id))
                        else envelope(WebSocketEvent.WEB_SOCKET_RESUME_CONSUMER, WebSocketResumeConsumer.serializer(), WebSocketResumeConsumer(c.id, self.id)))
                } }
                if (method == ApiMethod.RESUME_PRODUCER) micOn(room, self, producer)
                return if (method == ApiMethod.CLOSE_PRODUCER) envelope(WebSocketEvent.WEB_SOCKET_PRODUCER_CLOSED, WebSocketProducerClosed.serializer(), WebSocketProducerClosed(producer.id, self.id)) else ok
            }
            ApiMethod.MUTE_SELF_AUDIO, ApiMethod.UN_MUTE_SELF_AUDIO -> send(room.online(self), envelope(
                if (method == ApiMethod.MUTE_SELF_AUDIO) WebSocketEvent.WEB_SOCKET_PEER_MUTED else WebSocketEvent.WEB_SOCKET_PEER_UNMUTED, WebSocketPeerMuted.serializer(), WebSocketPeerMuted(self.id)))
            ApiMethod.GET_CHAT_MESSAGES -> return envelope(WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGES, WebSocketChatMessagesModel.serializer(),
                WebSocketChatMessagesModel(room.chats.filter { it.json != null && (it.targets == null || self.id in it.targets) }.map { it.json!! }))
            ApiMethod.SEND_CHAT_MESSAGE -> {
                val targets = (body["targetUserIds"] as? JsonArray)?.map { it.jsonPrimitive.content }
                val stored = JsonObject(body + mapOf("id" to JsonPrimitive(Rooms.newId()), "userId" to JsonPrimitive(self.id),
                    "displayName" to JsonPrimitive(self.name), "time" to JsonPrimitive(System.currentTimeMillis() / 1000)))
                SocketService.addChat(room, self, 0, stored.toString(), targets, stored)
                val push = envelope(WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGE, WebSocketChatMessage.serializer(), WebSocketChatMessage(stored))
                send(room.online().filter { targets == null || it.id in targets }, push)
                return push
            }
            ApiMethod.GET_POLLS -> return envelope(WebSocketEvent.WEB_SOCKET_ON_POLLS, WebSocketPolls.serializer(), WebSocketPolls(room.polls.mapValues { pollData(it.value) }))
            ApiMethod.NEW_POLL -> {
                val poll = Poll(Rooms.newId(), str("question") ?: "", body["anonymous"]?.jsonPrimitive?.booleanOrNull == true,
                    body["hideVotes"]?.jsonPrimitive?.booleanOrNull == true, self.name, self.userId,
                    (body["options"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList())
                room.polls[poll.id] = poll
                SocketService.pollChanged(room, poll)
                return envelope(WebSocketEvent.WEB_SOCKET_ON_POLL, WebSocketPoll.serializer(), WebSocketPoll(pollData(poll)))
            }
            ApiMethod.VOTE_POLL -> {
                SocketService.vote(room, self, str("pollId") ?: "", body["index"]?.jsonPrimitive?.intOrNull ?: -1)
                return room.polls[str("pollId")]?.let { envelope(WebSocketEvent.WEB_SOCKET_ON_POLL, WebSocketPoll.serializer(), WebSocketPoll(pollData(it))) } ?: """{"success":false}"""
            }
            ApiMethod.GET_PAGE -> {
                // page 0 is the grid beside the caller's own tile; each later page holds as many of the others as a page allows
                val size = room.maxVideoStreams
                val page = body["pageNum"]?.jsonPrimitive?.intOrNull ?: 0
                val others = room.online(self).map { it.id }
                return envelope(WebSocketEvent.WEB_SOCKET_GET_PAGE, WebSocketGetPage.serializer(),
                    WebSocketGetPage(if (page == 0) others.take(size - 1) else others.drop((page - 1) * size).take(size)))
            }
            ApiMethod.MUTE_ALL_VIDEO, ApiMethod.MUTE_ALL_AUDIO -> send(room.online(self), envelope(
                if (method == ApiMethod.MUTE_ALL_VIDEO) WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO else WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO, WebSocketStatusChange.serializer(), WebSocketStatusChange(self.id)))
            ApiMethod.MUTE_PEER_AUDIO, ApiMethod.MUTE_PEER_VIDEO -> target()?.let { send(listOf(it), envelope(
                if (method == ApiMethod.MUTE_PEER_AUDIO) WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO else WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO, WebSocketStatusChange.serializer(), WebSocketStatusChange(self.id))) }
            ApiMethod.KICK_PEER -> target()?.let { SocketService.kick(room, it) } ?: return """{"success":false}"""
            ApiMethod.KICK_ALL -> room.online(self).forEach { SocketService.kick(room, it) }
            ApiMethod.ADD_ROOM_PLUGIN, ApiMethod.REMOVE_ROOM_PLUGIN -> {
                val id = str("id") ?: return """{"success":false}"""
                if (method == ApiMethod.ADD_ROOM_PLUGIN) room.plugins[id] = self.id else room.plugins.remove(id)
                pluginChanged(room, id, self, method == ApiMethod.ADD_ROOM_PLUGIN)
            }
            ApiMethod.PIN_PARTICIPANT -> {
                room.pinned = str("id")
                send(room.online(), envelope(WebSocketEvent.WEB_SOCKET_PEER_PINNED, WebSocketPeerPinned.serializer(), WebSocketPeerPinned(room.pinned)))
            }
            ApiMethod.REQUEST_TO_JOIN_STAGE -> stage(room, self, "REQUESTED_TO_JOIN_STAGE")
            ApiMethod.WITHDRAW_REQUEST_TO_JOIN_STAGE -> stage(room, self, "OFF_STAGE")
            ApiMethod.START_PRESENTING -> stage(room, self, "ON_STAGE")
            ApiMethod.STOP_PRESENTING -> stage(room, self, "OFF_STAGE")
            ApiMethod.ACCEPT_PRESENTING_REQUEST -> ((payload as? JsonArray)?.map { it.jsonObject } ?: listOf(body)).forEach { o ->
                room.peers[o["id"]?.jsonPrimitive?.contentOrNull ?: ""]?.let { stage(room, it, "ACCEPTED_TO_JOIN_STAGE") }
            }
            ApiMethod.REJECT_PRESENTING_REQUEST -> target()?.let { stage(room, it, "REJECTED_TO_JOIN_STAGE") }
            ApiMethod.REMOVE_PEER_FROM_STAGE -> target()?.let { stage(room, it, "OFF_STAGE", removed = true) }
            ApiMethod.ACCEPT_WAITLIST_REQUEST, ApiMethod.REJECT_WAITLIST_REQUEST ->
                target()?.takeIf { it.waitlisted }?.let { SocketService.admit(room, it, method == ApiMethod.ACCEPT_WAITLIST_REQUEST) }
            ApiMethod.ROOM_MESSAGE -> send(room.online(self), envelope(WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE, body))
            ApiMethod.PEER_MESSAGE -> target()?.let { send(listOf(it), envelope(WebSocketEvent.WEB_SOCKET_PEER_MESSAGE, body)) }
        }
        return ok
    }

    /**
     * A plugin page's own requests, for the plugin named by the payload's "id": its events go on to
     * the other peers' pages; its data ({"data": {key: value}}) is kept in the plugin's store of the
     * room, and a write goes on to the other peers' pages as the store now stands.
     */
    private fun plugin(room: Room, self: Peer, type: String, body: JsonObject): String {
        val id = body["id"]?.jsonPrimitive?.contentOrNull ?: return """{"success":false}"""
        if (type == "pluginEvent") {
            send(room.online(self), envelope(WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT, body))
            return """{"success":true}"""
        }
        val store = room.stores.getOrPut(id) { HashMap() }.getOrPut("") { LinkedHashMap() }
        if (type == "storePluginData") (body["data"] as? JsonObject)?.forEach { (key, value) -> store[key] = value.toString().encodeUtf8() }
        val data = envelope(WebSocketEvent.WEB_SOCKET_PLUGIN_DATA, JsonObject(body + ("data" to JsonObject(store.mapValues { json.parseToJsonElement(it.value.utf8()) }))))
        if (type == "storePluginData") send(room.online(self), data)
        return data
    }

    private val hostOnly = setOf(ApiMethod.MUTE_ALL_VIDEO, ApiMethod.MUTE_ALL_AUDIO, ApiMethod.KICK_ALL, ApiMethod.MUTE_PEER_AUDIO, ApiMethod.MUTE_PEER_VIDEO,
        ApiMethod.KICK_PEER, ApiMethod.PIN_PARTICIPANT, ApiMethod.ACCEPT_PRESENTING_REQUEST, ApiMethod.REJECT_PRESENTING_REQUEST,
        ApiMethod.REMOVE_PEER_FROM_STAGE, ApiMethod.ACCEPT_WAITLIST_REQUEST, ApiMethod.REJECT_WAITLIST_REQUEST)

    /** A consumer for [to] of [from]'s producer, announced with new-consumer (the client acks it). */
    private fun consume(to: Peer, from: Peer, producer: Producer) {
        // The producer's parameters under a mid of the consuming transport, each codec with its payload type.
        val rtpParameters = (producer.rtpParameters?.let { json.parseToJsonElement(it) } as? JsonObject)?.let { p ->
            JsonObject(p + mapOf("mid" to JsonPrimitive("${to.consumerMids++}"), "codecs" to JsonArray((p["codecs"] as? JsonArray).orEmpty().map { c ->
                c as JsonObject
                if ("payloadType" in c) c else JsonObject(c + ("payloadType" to c["preferredPayloadType"]!!))
            })))
        }
        val consumer = Consumer(Rooms.newId(), producer.id, from.id, producer.paused).also { to.consumers[it.id] = it }
        to.node?.send(PUSH, arrayOf<Any>(envelope(WebSocketEvent.WEB_SOCKET_NEW_CONSUMER, ConsumerModel.serializer(), ConsumerModel(consumer.id, from.id,
            socket.inbound.Consumer(consumer.id, producer.id, producer.kind, rtpParameters, producer.paused), producer.appData))), SocketIoSocket.ReceivedByRemoteAcknowledgementCallback { })
    }

    /** A microphone turned on names its peer the active speaker, to the whole room. */
    private fun micOn(room: Room, p: Peer, producer: Producer) {
        if (producer.kind != "audio" || producer.screenShare || producer.paused) return
        room.speaker = p.id
        send(room.online(), envelope(WebSocketEvent.WEB_SOCKET_ACTIVE_SPEAKER, WebSocketActiveSpeakerModel.serializer(), WebSocketActiveSpeakerModel(p.id, 0)))
    }

    private fun closeProducer(room: Room, p: Peer, producer: Producer) {
        p.producers.remove(producer.id)
        room.peers.values.forEach { other ->
            other.consumers.values.filter { it.producerId == producer.id }.forEach { c ->
                other.consumers.remove(c.id)
                other.node?.send(PUSH, envelope(WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER, WebSocketConsumerControl.serializer(), WebSocketConsumerControl(c.id, p.id)))
            }
        }
    }

    private fun stage(room: Room, p: Peer, status: String, removed: Boolean = false) {
        val before = p.stage
        p.stage = status
        stageChanged(room, p, before, removed)
    }

    /** Tells the room-node peers of [p]'s new stage status (also called for socket service changes). */
    fun stageChanged(room: Room, p: Peer, before: String = "", removed: Boolean = false) {
        fun peerEvent(e: WebSocketEvent) = envelope(e, WebSocketStagePeer.serializer(), WebSocketStagePeer(p.id))
        fun selfEvent(e: WebSocketEvent) = p.node?.send(PUSH, envelope(e, WebSocketStatusChange.serializer(), WebSocketStatusChange(p.id)))
        val hosts = room.online().filter { it.participant.host }
        when (p.stage) {
            "REQUESTED_TO_JOIN_STAGE" -> send(hosts, envelope(WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED, socket.inbound.WebSocketRequestToJoinStagePeerAdded.serializer(),
                socket.inbound.WebSocketRequestToJoinStagePeerAdded(p.id)))
            "ACCEPTED_TO_JOIN_STAGE" -> { selfEvent(WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED); send(room.online(p), peerEvent(WebSocketEvent.WEB_SOCKET_PEER_ADDED_TO_STAGE)) }
            "REJECTED_TO_JOIN_STAGE" -> { selfEvent(WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED); send(room.online(p), peerEvent(WebSocketEvent.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE)) }
            "ON_STAGE" -> { selfEvent(WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING); send(room.online(p), peerEvent(WebSocketEvent.WEB_SOCKET_PEER_STARTED_PRESENTING)) }
            else -> when {
                removed -> { selfEvent(WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE); send(room.online(p), peerEvent(WebSocketEvent.WEB_SOCKET_PEER_REMOVED_FROM_STAGE)) }
                before == "REQUESTED_TO_JOIN_STAGE" -> send(hosts, peerEvent(WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN))
                else -> { selfEvent(WebSocketEvent.WEB_SOCKET_STOPPED_PRESENTING); send(room.online(p), peerEvent(WebSocketEvent.WEB_SOCKET_PEER_STOPPED_PRESENTING)) }
            }
        }
    }

    fun pluginChanged(room: Room, id: String, by: Peer, enabled: Boolean) = send(room.online(), if (enabled)
        envelope(WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED, WebSocketPluginEnabled.serializer(), WebSocketPluginEnabled(id, by.id))
        else envelope(WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED, WebSocketPluginDisabled.serializer(), WebSocketPluginDisabled(id)))

    fun pollChanged(room: Room, poll: Poll) = send(room.online(), envelope(WebSocketEvent.WEB_SOCKET_ON_POLL, WebSocketPoll.serializer(), WebSocketPoll(pollData(poll))))

    /** The recorder joins the room as a hidden peer while it records; room-node clients follow it. */
    fun recording(room: Room, started: Boolean) {
        send(room.online(), envelope(
            if (started) WebSocketEvent.WEB_SOCKET_RECORDING_STARTED else WebSocketEvent.WEB_SOCKET_RECORDING_STOPPED, WebSocketStatusChange.serializer(), WebSocketStatusChange(null)))
        send(room.online(), if (started) envelope(WebSocketEvent.WEB_SOCKET_PEER_JOINED, WebSocketMeetingPeerUser.serializer(), recorder(room))
            else envelope(WebSocketEvent.WEB_SOCKET_PEER_LEFT, WebSocketPeerLeftUser.serializer(), WebSocketPeerLeftUser(recorder(room).id)))
    }

    /** The recorder's hidden peer, in the room while it records (a peer joining then finds it in the join reply). */
    fun recorder(room: Room) = "recorder-${room.uuid}".let { WebSocketMeetingPeerUser(it, it, "Recorder",
        flags = ParticipantFlags(hiddenParticipant = true, recorder = true), joinedRoom = true) }

    fun admitted(room: Room, p: Peer, accept: Boolean) {
        p.node?.send(PUSH, envelope(if (accept) WebSocketEvent.WEB_SOCKET_WAITLIST_ACCEPTED else WebSocketEvent.WEB_SOCKET_WAITLIST_REJECTED,
            WebSocketStatusChange.serializer(), WebSocketStatusChange(p.id)))
        send(room.online().filter { it.participant.host }, envelope(WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_CLOSED, WebSocketWaitlistPeerClosed.serializer(), WebSocketWaitlistPeerClosed(p.id)))
        if (!accept) p.node?.disconnect(true)
    }

    fun kicked(room: Room, p: Peer) {
        p.node?.send(PUSH, envelope(WebSocketEvent.WEB_SOCKET_KICKED, WebSocketKicked.serializer(), WebSocketKicked()))
        p.node?.disconnect(true)
        p.node = null
        left(room, p)
    }

    /** A peer's room-node socket ended: its producers close and the others hear it left. */
    private fun left(room: Room, p: Peer) {
        if (!p.joinedNode) return
        p.joinedNode = false
        p.producers.values.toList().forEach { closeProducer(room, p, it) }
        send(room.online(p), envelope(WebSocketEvent.WEB_SOCKET_PEER_LEFT, WebSocketPeerLeftUser.serializer(), WebSocketPeerLeftUser(p.id)))
        if (p.hive == null) room.peers.remove(p.id)
    }
}
