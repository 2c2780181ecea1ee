// Stand-in of the meeting backend (not the real service): one small server on localhost that does the
// backend's work for the client's own calls - the REST API, the binary socket service (/ws) and the
// room node (socket.io on /socket.io/). Point the client at it with -Dmeeting.server=http://localhost:PORT.
package backend

import io.evbenor.core.network.models.ActiveLiveStreamResponse
import io.evbenor.core.network.models.ChatPrivatePermissions
import io.evbenor.core.network.models.ChatPublicPermissions
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.LiveStreamData
import io.evbenor.core.network.models.MediaConfig
import io.evbenor.core.network.models.MediaPreset
import io.evbenor.core.network.models.MeetingSessionData
import io.evbenor.core.network.models.MeetingSessionDataResponseV1
import io.evbenor.core.network.models.MeetingSessionDataWrapper
import io.evbenor.core.network.models.MeetingSessionDataWrapperV1
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.MultiplePluginResponsePlugins
import io.evbenor.core.network.models.ParticipantChatPreset
import io.evbenor.core.network.models.ParticipantChatPreset.ChatChannelPreset.ChannelPermission.ALL
import io.evbenor.core.network.models.ParticipantData
import io.evbenor.core.network.models.ParticipantDataWrapper
import io.evbenor.core.network.models.ParticipantMediaPreset
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.ParticipantPresetConfig
import io.evbenor.core.network.models.PluginAuthDataResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginAuthorizationModel
import io.evbenor.core.network.models.PluginDataResponse
import io.evbenor.core.network.models.PresignedUrlData
import io.evbenor.core.network.models.PresignedUrlResponse
import io.evbenor.core.network.models.PrivateChatPreset
import io.evbenor.core.network.models.PublicChatPreset
import io.evbenor.core.network.models.RecordingData
import io.evbenor.core.network.models.RecordingDataWrapper
import io.evbenor.core.network.models.RecordingResponseWrapper
import io.evbenor.core.network.models.RecordingResponseWrapperV2
import io.evbenor.core.network.models.StartLiveStreamResponse
import io.evbenor.core.network.models.StopLiveStreamData
import io.evbenor.core.network.models.StopLiveStreamResponse
import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetData
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetChatPermissionProps
import io.evbenor.core.network.models.UserPresetModel
import io.evbenor.core.network.models.UserPresetPermissionsModel
import io.evbenor.core.network.models.UserPresetPluginPermissions
import io.evbenor.core.network.models.UserPresetPollsPermissions
import io.evbenor.core.network.models.UserPresetProducePermissions
import io.evbenor.core.network.models.UserPresetScreenSharePermissions
import io.evbenor.core.network.models.UserPresetVideoPermissions
import io.evbenor.core.network.models.VideoConfig
import io.evbenor.core.network.models.VideoStreamConfig
import io.evbenor.core.network.models.WaitingRoomType
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.origin
import io.ktor.server.request.header
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.utils.io.toByteArray
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

val json = Json { encodeDefaults = true; ignoreUnknownKeys = true; isLenient = true }

/** Starts the stand-in on localhost; port from the first argument or -Dbackend.port (default 8080). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("backend.port")?.toInt() ?: 8080
    start(port, wait = true)
}

/** Starts the stand-in on localhost:[port] (0 picks a free port; read it with [port]). */
fun start(port: Int = 0, wait: Boolean = false): EmbeddedServer<*, *> {
    val server = embeddedServer(CIO, port = port, host = "localhost") {
        install(WebSockets)
        routing {
            rest()
            socketService()
            roomNode()
        }
    }
    server.start(wait = wait)
    return server
}

fun port(server: EmbeddedServer<*, *>): Int = runBlocking { server.engine.resolvedConnectors().first().port }

private suspend inline fun <reified T> ApplicationCall.reply(serializer: KSerializer<T>, value: T, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(json.encodeToString(serializer, value), ContentType.Application.Json, status)

/** The caller, from the `Authorization: Bearer <token>` header the client sends; null answers 401. */
private suspend fun ApplicationCall.participant(): Participant? {
    val token = request.header("Authorization")?.removePrefix("Bearer ")
    return Participant.of(token) ?: run {
        respondText("""{"success":false,"error":{"code":401,"message":"Unauthorized"},"message":"Unauthorized"}""",
            ContentType.Application.Json, HttpStatusCode.Unauthorized)
        null
    }
}

private fun ApplicationCall.base() = "http://${request.origin.localHost}:${request.origin.localPort}"

private fun preset(p: Participant): ParticipantPreset {
    val media = MediaPreset("ALLOWED")
    val video = VideoConfig("vga", 30)
    return ParticipantPreset(
        name = if (p.host) "host" else "participant",
        config = ParticipantPresetConfig(Rooms.room(p.meetingId).viewType, MediaConfig(video, video), Rooms.room(p.meetingId).maxVideoStreams.let { VideoStreamConfig(it, it) }, 1),
        permissions = ParticipantPreset.Permissions(
            media = ParticipantMediaPreset(media, media, media),
            plugins = ParticipantPreset.Plugins(canClose = p.host, canStart = p.host),
            polls = ParticipantPreset.Polls(canCreate = true, canVote = true, canView = true),
            chat = ParticipantChatPreset(PublicChatPreset(true, true, true), PrivateChatPreset(true, true, true, true),
                ParticipantChatPreset.ChatChannelPreset(ALL, ALL, ALL, canReadAll = p.host)),
            canLiveStream = p.host,
            canSpotlight = p.host,
            kickParticipant = p.host, pinParticipant = p.host, canDisableParticipantAudio = p.host, canDisableParticipantVideo = p.host,
            stageEnabled = Rooms.room(p.meetingId).viewType in listOf("WEBINAR", "LIVESTREAM"), stageAccess = "CAN_REQUEST", acceptPresentRequests = p.host, acceptWaitingRequests = p.host,
            waitingRoomType = if (p.waitingRoom && !p.host) WaitingRoomType.ON_PRIVILEGED_USER_ENTRY else WaitingRoomType.SKIP,
        ),
    )
}

/** Stage requests belong to a preset with a stage that needs them; any other peer is on stage as it joins. */
fun joiningStage(p: Participant) = preset(p).permissions.let { if (!it.stageEnabled || it.stageAccess == "ALLOWED") "ON_STAGE" else "OFF_STAGE" }

private fun participantData(p: Participant) = ParticipantData(p.id, p.name, p.id, p.orgId)

private fun plugins(base: String) = listOf("whiteboard", "notes").map {
    PluginDataResponse("$base/plugins/$it/", "2024-01-01T00:00:00Z", "The $it plugin", "plugin-$it", it,
        "org", "", false, true, false, listOf(it), "BASE", "2024-01-01T00:00:00Z")
}

private fun location() = IpDetailsResponsePayload("Bengaluru", "IN", "Karnataka", "12.9716,77.5946", "Asia/Kolkata", "", "560001")

private fun Route.rest() {
    post("/collector/api/v1/message") { Rooms.callStats.add(call.receiveText()); call.respondText("{}", ContentType.Application.Json) }
    post("/flags/api/v1/identities/") {
        val flags = Rooms.flags.entries.joinToString(",") { (name, value) ->
            buildJsonObject { putJsonObject("feature") { put("name", name) }; put("enabled", true); put("feature_state_value", value) }.toString()
        }
        call.respondText("{\"flags\":[$flags]}", ContentType.Application.Json)
    }
    post("/otel/logs") { Rooms.logs.add(call.receiveText()); call.respondText("{}", ContentType.Application.Json) }
    get("/location") { call.reply(IpDetailsResponsePayload.serializer(), location()) }
    post("/location-legacy/") { call.reply(IpDetailsResponsePayload.serializer(), location()) }
    get("/iceservers") {
        call.participant() ?: return@get
        call.reply(IceServersWrapper.serializer(), IceServersWrapper(listOf(IceServerData("stun:localhost:3478"))))
    }
    get("/v2/internals/participant-details") {
        val p = call.participant() ?: return@get
        call.reply(UserDataWrapper.serializer(), UserDataWrapper(true, ParticipantDataWrapper(participantData(p), preset(p))))
    }
    get("/auth/basicUserDetails") {
        val p = Participant.of(call.request.queryParameters["authToken"])
            ?: return@get call.respondText("""{"message":"Unauthorized"}""", ContentType.Application.Json, HttpStatusCode.Unauthorized)
        call.reply(UserDataWrapperV1.serializer(), UserDataWrapperV1(participantData(p)))
    }
    post("/v1/userpreset") {
        val p = call.participant() ?: return@post
        // the same preset as the v2 participant details, in the v1 form
        val v2 = preset(p)
        val q = v2.permissions
        fun allowed(m: MediaPreset) = m.canProduce == "ALLOWED"
        val model = UserPresetModel(
            permissions = UserPresetPermissionsModel(viewType = v2.config.viewType, acceptWaitingRequests = q.acceptWaitingRequests,
                requestProduce = q.stageAccess == "CAN_REQUEST", canDisableParticipantAudio = q.canDisableParticipantAudio,
                canDisableParticipantVideo = q.canDisableParticipantVideo, kickParticipant = q.kickParticipant, pinParticipant = q.pinParticipant,
                waitingRoomType = q.waitingRoomType!!, plugins = UserPresetPluginPermissions(q.plugins.canClose, q.plugins.canStart),
                polls = UserPresetPollsPermissions(q.polls.canCreate, q.polls.canVote, q.polls.canView),
                produce = UserPresetProducePermissions(UserPresetVideoPermissions(allowed(q.media.video)), allowed(q.media.audio),
                    UserPresetScreenSharePermissions(allowed(q.media.screenshare))),
                chat = q.chat?.let { UserPresetChatPermissionProps(ChatPublicPermissions(it.public.canSend, it.public.text, it.public.files),
                    ChatPrivatePermissions(it.private.canSend, it.private.canReceive, it.private.text, it.private.files)) },
                hiddenParticipant = q.hiddenParticipant, canPresent = q.stageAccess == "ALLOWED", acceptPresentRequests = q.acceptPresentRequests,
                canEditDisplayName = q.canEditDisplayName, isRecorder = q.isRecorder, canSpotLight = q.canSpotlight),
            presetName = v2.name, config = v2.config)
        call.reply(UserPresetDataWrapper.serializer(), UserPresetDataWrapper(true, UserPresetData(model)))
    }
    post("/v2/internals/rooms") {
        val p = call.participant() ?: return@post
        val room = Rooms.room(p.meetingId)
        call.reply(MeetingSessionDataWrapper.serializer(),
            MeetingSessionDataWrapper(true, MeetingSessionData(room.title, call.base(), room.useSocketService)))
    }
    post("/graphql") {
        val p = call.participant() ?: return@post
        val room = Rooms.room(p.meetingId)
        call.reply(MeetingSessionDataResponseV1.serializer(), MeetingSessionDataResponseV1(
            MeetingSessionDataWrapperV1(MeetingSessionData(room.title, call.base(), room.useSocketService))))
    }
    get("/v2/plugins/user") {
        call.participant() ?: return@get
        call.reply(MultiplePluginResponse.serializer(), MultiplePluginResponse(MultiplePluginResponsePlugins(plugins(call.base()))))
    }
    post("/v2/plugins/authorize/{pluginId}") {
        val p = call.participant() ?: return@post
        val body = json.decodeFromString(PluginAuthorizationModel.serializer(), call.receiveText())
        val token = Participant.token(p.meetingId, body.peerId, p.name) + "." + call.parameters["pluginId"]
        call.reply(PluginAuthResponse.serializer(), PluginAuthResponse(PluginAuthDataResponse(token)))
    }
    // Recordings, v2 and v1 paths; the state is the room's, and its peers hear of each change.
    get("/v2/recordings/active-recording/{meetingId}") {
        call.participant() ?: return@get
        val id = Rooms.room(call.parameters["meetingId"]!!).recording
            ?: return@get call.respondText("""{"success":false,"error":{"message":"No active recording"}}""", ContentType.Application.Json, HttpStatusCode.NotFound)
        call.reply(RecordingResponseWrapperV2.serializer(), RecordingResponseWrapperV2(RecordingData(id)))
    }
    post("/v2/recordings") {
        val p = call.participant() ?: return@post
        val meetingId = json.parseToJsonElement(call.receiveText()).jsonObject["meeting_id"]?.jsonPrimitive?.content ?: p.meetingId
        call.reply(RecordingResponseWrapperV2.serializer(), RecordingResponseWrapperV2(RecordingData(startRecording(meetingId))))
    }
    put("/v2/recordings/{id}") {
        val p = call.participant() ?: return@put
        val action = json.parseToJsonElement(call.receiveText()).jsonObject["action"]?.jsonPrimitive?.content
        val id = call.parameters["id"]!!
        if (action == "stop" && !stopRecording(p.meetingId, id))
            return@put call.respondText("""{"success":false,"error":{"message":"No active recording $id"}}""", ContentType.Application.Json, HttpStatusCode.NotFound)
        call.reply(RecordingResponseWrapperV2.serializer(), RecordingResponseWrapperV2(RecordingData(id)))
    }
    get("/v1/organizations/{org}/rooms/{room}/active-recording/") {
        val p = call.participant() ?: return@get
        val id = Rooms.room(p.meetingId).recording
            ?: return@get call.respondText("""{"message":"No active recording"}""", ContentType.Application.Json, HttpStatusCode.NotFound)
        call.reply(RecordingResponseWrapper.serializer(), RecordingResponseWrapper(RecordingDataWrapper(RecordingData(id))))
    }
    post("/v1/organizations/{org}/rooms/{room}/recording") {
        val p = call.participant() ?: return@post
        call.reply(RecordingResponseWrapper.serializer(), RecordingResponseWrapper(RecordingDataWrapper(RecordingData(startRecording(p.meetingId)))))
    }
    put("/v1/organizations/{org}/rooms/{room}/recordings/{id}") {
        val p = call.participant() ?: return@put
        val action = json.parseToJsonElement(call.receiveText()).jsonObject["recordingAction"]?.jsonPrimitive?.content
        if (action == "stop" && !stopRecording(p.meetingId, call.parameters["id"]!!))
            return@put call.respondText("""{"message":"No active recording"}""", ContentType.Application.Json, HttpStatusCode.NotFound)
        call.respondText("{}", ContentType.Application.Json)
    }
    // Livestreams
    post("/v2/meetings/{meetingId}/livestreams") {
        val p = call.participant() ?: return@post
        val url = livestream(call.parameters["meetingId"]!!, call.base(), start = true)
        call.reply(StartLiveStreamResponse.serializer(), StartLiveStreamResponse(LiveStreamData(url!!)))
    }
    get("/v2/meetings/{meetingId}/active-livestream") {
        call.participant() ?: return@get
        val id = Rooms.room(call.parameters["meetingId"]!!).livestream
            ?: return@get call.respondText("""{"success":false,"error":{"message":"No active livestream"}}""", ContentType.Application.Json, HttpStatusCode.NotFound)
        call.reply(ActiveLiveStreamResponse.serializer(), ActiveLiveStreamResponse(LiveStreamData("${call.base()}/live/$id.m3u8")))
    }
    post("/v2/meetings/{meetingId}/active-livestream/stop") {
        val p = call.participant() ?: return@post
        livestream(call.parameters["meetingId"]!!, call.base(), start = false)
        call.reply(StopLiveStreamResponse.serializer(), StopLiveStreamResponse(StopLiveStreamData("Livestream stopped")))
    }
    // Presigned upload: the URL pair, then the PUT of the file and the GETs that read it back.
    post("/v1/meetings/genPreSignedUploadUrl") {
        val body = json.parseToJsonElement(call.receiveText()).jsonObject
        val room = body["roomUUID"]?.jsonPrimitive?.content ?: "room"
        val name = body["filename"]?.jsonPrimitive?.content ?: "file"
        val path = "/uploads/$room/${Rooms.newId()}/${java.net.URLEncoder.encode(name, "UTF-8")}"
        call.reply(PresignedUrlResponse.serializer(), PresignedUrlResponse(PresignedUrlData(call.base() + path, call.base() + path)))
    }
    put("/uploads/{room}/{id}/{name}") {
        Rooms.files[call.request.local.uri.substringBefore('?')] = call.receiveChannel().toByteArray()
        call.respondText("", status = HttpStatusCode.OK)
    }
    get("/uploads/{room}/{id}/{name}") {
        val bytes = Rooms.files[call.request.local.uri.substringBefore('?')]
            ?: return@get call.respondText("Not found", status = HttpStatusCode.NotFound)
        call.respondBytes(bytes, ContentType.Application.OctetStream)
    }
}

private fun startRecording(meetingId: String): String = synchronized(Rooms.lock) {
    val room = Rooms.room(meetingId)
    room.recording ?: Rooms.newId().also {
        room.recording = it
        onRecording(room, true)
    }
}

/** Stops the room's recording if [id] is the active one; false if it is not. */
private fun stopRecording(meetingId: String, id: String) = synchronized(Rooms.lock) {
    val room = Rooms.room(meetingId)
    (room.recording == id).also {
        if (it) {
            room.recording = null
            onRecording(room, false)
        }
    }
}

/** Starts or stops the room's livestream; returns the playback URL of the one running. */
private fun livestream(meetingId: String, base: String, start: Boolean): String? = synchronized(Rooms.lock) {
    val room = Rooms.room(meetingId)
    if (start && room.livestream == null) room.livestream = Rooms.newId()
    val id = room.livestream
    if (!start) room.livestream = null
    if (id != null) onLivestream(room, id, "$base/live/$id.m3u8", start)
    if (start) "$base/live/$id.m3u8" else null
}

/** Tells the room's peers of a recording change, over whichever socket each peer holds. */
private fun onRecording(room: Room, started: Boolean) {
    SocketService.recording(room, started)
    RoomNode.recording(room, started)
}

private fun onLivestream(room: Room, id: String, url: String, started: Boolean) = SocketService.livestream(room, id, url, started)
