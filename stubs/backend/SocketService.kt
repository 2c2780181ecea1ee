// Stand-in of the meeting backend (not the real service): its binary socket service on /ws. Every
// frame is one protobuf envelope (app.net.ServerMessage); a reply carries the request's event and
// message id, pushes to the other peers carry fresh ids. Media signalling without media: transports,
// producers and consumers are kept per peer, and SDP answers are made from the client's offers.
package backend

import app.chat.ChatMessage
import app.chat.GetChatChannelResponse
import app.chat.GetChatMessagesResponse
import app.chat.SendChatMessageToPeersRequest
import app.chat.SendChatMessageToPeersResponse
import app.chat.SendChatMessageToRoomRequest
import app.chat.SendChatMessageToRoomResponse
import app.livestreaming.GetStageRequestsResponse
import app.livestreaming.GrantStageAccessRequest
import app.livestreaming.LeaveStageRequest
import app.livestreaming.LiveStreamingEvent
import app.livestreaming.StageRequest
import app.net.ServerMessage
import app.plugin2.PluginOpcode
import app.socket.MediaConstants.MediaRequestType
import app.socket.MediaConstants.PresetRequestType
import app.socket.MediaConstants.RoomRequestType
import app.socket.MediaConstants
import com.squareup.wire.Message
import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.GetRoomStateResponse
import media.edge.GlobalPeerPinningBroadcastResponse
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerResponse
import media.edge.KickAllPeersResponse
import media.edge.KickPeerRequest
import media.edge.KickPeerResponse
import media.edge.MediaRoomTerminationBroadcastResponse
import media.edge.PeerJoinBroadcastResponse
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerJoinRequest
import media.edge.PeerLeaveBroadcastResponse
import media.edge.PeerLeaveRequest
import media.edge.PeerLeaveResponse
import media.edge.PeerProducerCloseBroadcastResponse
import media.edge.PeerProducerCreateBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import media.edge.RoomParticipants
import media.edge.SelectedPeersResponse
import media2.ConsumerInfo
import media2.CreateTransportRequest
import media2.CreateTransportResponse
import media2.MediaKind
import media2.ProducerIdToConsumerMap
import media2.ProducerState
import media2.ProducerTrack
import media2.SessionDescription
import okio.ByteString
import polls.GetPollsResponse
import polls.NewPollRequest
import polls.PollOption
import polls.PollVote
import polls.UpdatePollResponse
import polls.VotePollRequest
import socket.plugin.AddPluginRequest
import socket.plugin.DisablePluginForPeersRequest
import socket.plugin.DisablePluginForRoomRequest
import socket.plugin.DisablePluginResponse
import socket.plugin.EnablePluginForPeersRequest
import socket.plugin.EnablePluginForRoomRequest
import socket.plugin.EnablePluginResponse
import socket.plugin.EnablePluginsResponse
import socket.plugin.PluginEventResponse
import socket.plugin.PluginEventToPeersRequest
import socket.plugin.PluginEventToRoomRequest
import socket.plugin.PluginStoreDeleteKeysRequest
import socket.plugin.PluginStoreDeleteRequest
import socket.plugin.PluginStoreGetKeysRequest
import socket.plugin.PluginStoreInsertKeysRequest
import socket.plugin.PluginStoreItem
import socket.plugin.PluginStoreResponse
import socket.plugin.RemovePluginRequest
import socket.preset.UpdatePeerPreset
import socket.room.AcceptWaitingRoomRequests
import socket.room.ActiveRecording
import socket.room.AddedParticipant
import socket.room.BroadcastMessage
import socket.room.DenyWaitingRoomRequests
import socket.room.GetAllAddedParticipantsResponse
import socket.room.GetPeerInfoRequest
import socket.room.GetRoomStageStateResponse
import socket.room.GetWaitingRoomRequests
import socket.room.JoinRoomRequest
import socket.room.PeerStatusUpdate
import socket.room.RoomInfoResponse
import socket.room.RoomPeerCountResponse
import socket.room.RoomPeersInfoResponse
import socket.room.StageType
import socket.room.WaitingRoomRequest

/** One peer's socket service connection; frames go out through an unbounded queue. */
class SocketServiceConnection(val room: Room, val peer: Peer, private val out: Channel<Frame>) {
    fun push(event: Int, payload: ByteString?, id: String = "${peer.id}-${Rooms.newId().take(5)}") {
        out.trySend(Frame.Binary(true, ServerMessage.ADAPTER.encode(ServerMessage(event, id, payload))))
    }

    fun close(reason: String) {
        out.trySend(Frame.Close(CloseReason(CloseReason.Codes.NORMAL, reason)))
    }
}

fun Route.socketService() = webSocket("/ws") {
    val q = call.request.queryParameters
    val participant = Participant.of(q["authToken"])
    val peerId = q["peerID"]
    if (participant == null || peerId == null) return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unauthorized"))
    val out = Channel<Frame>(Channel.UNLIMITED)
    val conn = synchronized(Rooms.lock) {
        val room = Rooms.room(participant.meetingId)
        val peer = room.peer(peerId, participant)
        peer.hive?.close("replaced")
        SocketServiceConnection(room, peer, out).also { peer.hive = it }
    }
    val writer = launch { for (frame in out) { outgoing.send(frame); if (frame is Frame.Close) break } }
    try {
        for (frame in incoming) if (frame is Frame.Binary) {
            val message = ServerMessage.ADAPTER.decode(frame.readBytes())
            synchronized(Rooms.lock) { SocketService.handle(conn, message) }
        }
    } finally {
        synchronized(Rooms.lock) { if (conn.peer.hive === conn) { conn.peer.hive = null; SocketService.left(conn.room, conn.peer) } }
        writer.cancel()
    }
}

/** The chat (prefix 1) and poll (prefix 3) codes of the client's chat and polls controllers. */
private object ChatCode {
    val GET_MESSAGES = MediaConstants.INSTANCE.packIds(1, 0)
    val SEND_MESSAGE_TO_ROOM = MediaConstants.INSTANCE.packIds(1, 1)
    val SEND_MESSAGE_TO_PEERS = MediaConstants.INSTANCE.packIds(1, 2)
    val GET_ALL_CHAT_CHANNELS = MediaConstants.INSTANCE.packIds(1, 3)
}

private object PollCode {
    val NEW_POLL = MediaConstants.INSTANCE.packIds(3, 0)
    val GET_POLLS = MediaConstants.INSTANCE.packIds(3, 1)
    val VOTE_POLL = MediaConstants.INSTANCE.packIds(3, 2)
    val UPDATE_POLL = MediaConstants.INSTANCE.packIds(3, 3)
}

object SocketService {
    private fun Message<*, *>.bytes() = encodeByteString()
    private fun Room.online(except: Peer? = null) = peers.values.filter { it.hive != null && it.joinedHive && it !== except && !it.waitlisted }

    private fun toOthers(room: Room, from: Peer?, event: Int, payload: ByteString?) = room.online(from).forEach { it.hive!!.push(event, payload) }

    private fun peerMessage(p: Peer) = socket.room.Peer(peer_id = p.id, user_id = p.userId, display_name = p.name, stageType = stageType(p.stage),
        customParticipantId = p.userId, presetId = if (p.participant.host) "host" else "participant", waitlisted = p.waitlisted)

    private fun stageType(s: String) = when (s) {
        "ON_STAGE" -> StageType.STAGE_TYPE_ON_STAGE; "ACCEPTED_TO_JOIN_STAGE" -> StageType.STAGE_TYPE_APPROVED_STAGE
        "REQUESTED_TO_JOIN_STAGE" -> StageType.STAGE_TYPE_REQUESTED_STAGE; else -> StageType.STAGE_TYPE_OFF_STAGE
    }

    private fun producerState(p: Producer) = ProducerState(producer_id = p.id, kind = if (p.kind == "video") MediaKind.VIDEO else MediaKind.AUDIO,
        pause = p.paused, screen_share = p.screenShare, app_data = p.appData, producing_transport_id = p.transportId, mime_type = p.mimeType)

    private fun participant(p: Peer) = RoomParticipants(peer_id = p.id, producer_states = p.producers.values.map(::producerState),
        display_name = p.name, user_id = p.userId)

    private fun chat(c: Chat) = ChatMessage(chatId = c.id, peerId = c.peerId, userId = c.userId, displayName = c.name, payloadType = c.type,
        payload = c.payload, targetUserIds = c.targets ?: emptyList(), createdAt = c.time / 1000, createdAtMs = c.time)

    fun poll(p: Poll) = polls.Poll(poll_id = p.id, created_by = p.createdBy, created_by_user_id = p.createdByUserId, question = p.question,
        options = p.options.mapIndexed { i, text -> PollOption(text, p.votes[i].size.toLong(), p.votes[i].map { (id, name) -> PollVote(id, name) }) },
        hide_votes = p.hideVotes, anonymous = p.anonymous, votes = p.votes.flatMap { it.keys })

    private fun stageRequests(room: Room) = GetStageRequestsResponse(room.joined.filter { it.stage == "REQUESTED_TO_JOIN_STAGE" }
        .map { StageRequest(display_name = it.name, user_id = it.userId, peer_id = it.id) })

    private fun waitingList(room: Room) = GetWaitingRoomRequests(room.peers.values.filter { it.waitlisted }.map { WaitingRoomRequest(it.userId, it.name, "") })

    fun handle(c: SocketServiceConnection, m: ServerMessage) {
        val room = c.room
        val self = c.peer
        val body = m.payload?.toByteArray() ?: ByteArray(0)
        // reply(): to the sender, under the request's event and id (also what its listeners of that event see)
        fun reply(payload: ByteString? = null) = self.hive?.push(m.event, payload, m.messageId)
        // a peer's own move (request, cancel, join, leave) is acked by the reply and told to the others;
        // a host's move on another peer is told to that peer too
        fun stageChanged(p: Peer, stage: String) {
            p.stage = stage
            val update = PeerStatusUpdate(p.id, stageType(stage)).bytes()
            room.online().filter { it !== self || p !== self }.forEach { it.hive!!.push(RoomRequestType.PEER_STAGE_STATUS_UPDATE.code, update) }
            room.online().filter { it.participant.host }.forEach { it.hive!!.push(RoomRequestType.GET_STAGE_REQUESTS.code, stageRequests(room).bytes()) }
            RoomNode.stageChanged(room, p)
        }
        fun byUserIds(ids: List<String>) = room.peers.values.filter { it.userId in ids || it.id in ids }
        when (m.event) {
            // room
            RoomRequestType.JOIN_ROOM.code -> {
                val req = JoinRoomRequest.ADAPTER.decode(body)
                req.peer?.display_name?.takeIf { it.isNotEmpty() }?.let { self.name = it }
                self.joinedHive = true
                self.stage = joiningStage(self.participant)
                self.waitlisted = self.mustWait
                // The single-peer reply (PeerInfoResponse{1 peer}) has the wire form of a one-peer RoomPeersInfoResponse.
                val info = RoomPeersInfoResponse(listOf(peerMessage(self))).bytes()
                reply(info)
                if (self.waitlisted) room.online().filter { it.participant.host }.forEach { it.hive!!.push(RoomRequestType.GET_WAITING_ROOM_REQUESTS.code, waitingList(room).bytes()) }
                else toOthers(room, self, RoomRequestType.JOIN_ROOM.code, info)
            }
            RoomRequestType.GET_PEER_INFO.code -> {
                val id = GetPeerInfoRequest.ADAPTER.decode(body).peerId
                reply(RoomPeersInfoResponse(listOfNotNull(room.peers[id]?.let(::peerMessage))).bytes())
            }
            RoomRequestType.GET_ROOM_PEERS_INFO.code -> reply(RoomPeersInfoResponse(room.joined.map(::peerMessage)).bytes())
            RoomRequestType.GET_ROOM_INFO.code -> reply(RoomInfoResponse(socket.room.Room(roomId = room.id, title = room.title, createdAt = room.createdAt / 1000,
                activeRecordings = listOfNotNull(room.recording?.let { ActiveRecording(recording_id = it, recording_status = "RECORDING") }), roomUuid = room.uuid)).bytes())
            RoomRequestType.LEAVE_ROOM.code -> { reply(); left(room, self) }
            RoomRequestType.GET_ALL_ADDED_PARTICIPANTS.code -> reply(GetAllAddedParticipantsResponse(room.added
                .map { (id, name) -> AddedParticipant(id = id, name = name, custom_participant_id = id) }).bytes())
            RoomRequestType.BROADCAST_MESSAGE.code -> { reply(); toOthers(room, self, m.event, m.payload) }
            RoomRequestType.BROADCAST_TO_PEERS.code -> {
                reply()
                val ids = BroadcastMessage.ADAPTER.decode(body).peer_ids
                room.online(self).filter { it.id in ids }.forEach { it.hive!!.push(m.event, m.payload) }
            }
            RoomRequestType.KICK.code, RoomRequestType.KICK_ALL.code -> {
                reply()
                if (!self.participant.host) return
                // KickRequest{1 ids} reads like DenyWaitingRoomRequests{1 user_ids}.
                val ids = if (m.event == RoomRequestType.KICK.code) DenyWaitingRoomRequests.ADAPTER.decode(body).userIds else null
                room.joined.filter { it !== self && (ids == null || it.id in ids) }.forEach { kick(room, it) }
            }
            // stage
            RoomRequestType.GET_STAGE_REQUESTS.code -> reply(stageRequests(room).bytes())
            RoomRequestType.GET_STAGE_PEERS.code -> reply(RoomPeersInfoResponse(room.joined.filter { it.stage == "ON_STAGE" }.map(::peerMessage)).bytes())
            RoomRequestType.GET_ROOM_STAGE_STATE.code -> reply(GetRoomStageStateResponse(
                room.joined.filter { it.stage == "ON_STAGE" }.map { it.userId }, room.joined.filter { it.stage == "ACCEPTED_TO_JOIN_STAGE" }.map { it.userId },
                room.joined.filter { it.stage == "REQUESTED_TO_JOIN_STAGE" }.map { it.userId }).bytes())
            RoomRequestType.REQUEST_STAGE_ACCESS.code -> { reply(); stageChanged(self, "REQUESTED_TO_JOIN_STAGE") }
            RoomRequestType.CANCEL_STAGE_REQUEST.code -> { reply(); stageChanged(self, "OFF_STAGE") }
            RoomRequestType.JOIN_STAGE.code -> { reply(); stageChanged(self, "ON_STAGE") }
            RoomRequestType.GRANT_STAGE_REQUEST.code, RoomRequestType.DENY_STAGE_REQUEST.code -> {
                if (!self.participant.host) { reply(); return }
                val grant = m.event == RoomRequestType.GRANT_STAGE_REQUEST.code
                byUserIds(GrantStageAccessRequest().adapter.decode(body).userIds).forEach {
                    it.hive?.push(m.event, null)
                    stageChanged(it, if (grant) "ACCEPTED_TO_JOIN_STAGE" else "OFF_STAGE")
                }
            }
            RoomRequestType.LEAVE_STAGE.code -> {
                reply()
                val ids = if (body.isEmpty()) listOf(self.userId) else LeaveStageRequest().adapter.decode(body).userIds
                byUserIds(ids).filter { it === self || self.participant.host }.forEach { stageChanged(it, "OFF_STAGE") }
            }
            // waiting room
            RoomRequestType.GET_WAITING_ROOM_REQUESTS.code -> reply(waitingList(room).bytes())
            RoomRequestType.ACCEPT_WAITING_ROOM_REQUESTS.code, RoomRequestType.DENY_WAITING_ROOM_REQUESTS.code -> {
                reply()
                if (!self.participant.host) return
                val accept = m.event == RoomRequestType.ACCEPT_WAITING_ROOM_REQUESTS.code
                val ids = if (accept) AcceptWaitingRoomRequests.ADAPTER.decode(body).user_ids else DenyWaitingRoomRequests.ADAPTER.decode(body).userIds
                byUserIds(ids).filter { it.waitlisted }.forEach { admit(room, it, accept) }
            }
            PresetRequestType.UPDATE_USER_PRESET.code -> {
                reply()
                val update = UpdatePeerPreset.ADAPTER.decode(body)
                if (self.participant.host) byUserIds(listOf(update.user_ids)).forEach { it.hive?.push(m.event, m.payload) }
            }
            // chat
            ChatCode.GET_MESSAGES -> reply(GetChatMessagesResponse(room.chats.filter { it.targets == null || self.id in it.targets || self.userId in it.targets }.map(::chat)).bytes())
            ChatCode.GET_ALL_CHAT_CHANNELS -> reply(GetChatChannelResponse(room.channels.filter { it.visibility == "public" || self.userId in it.targetUserIds }).bytes())
            ChatCode.SEND_MESSAGE_TO_ROOM -> {
                val req = SendChatMessageToRoomRequest.ADAPTER.decode(body)
                val message = addChat(room, self, req.payloadType, req.payload, null)
                reply(SendChatMessageToRoomResponse(chat(message)).bytes())
                toOthers(room, self, m.event, SendChatMessageToRoomResponse(chat(message)).bytes())
            }
            ChatCode.SEND_MESSAGE_TO_PEERS -> {
                val req = SendChatMessageToPeersRequest.ADAPTER.decode(body)
                val message = addChat(room, self, req.payloadType, req.payload, req.recipients)
                val bytes = SendChatMessageToPeersResponse(chat(message)).bytes()
                reply(bytes)
                room.online(self).filter { it.id in req.recipients || it.userId in req.recipients }.forEach { it.hive!!.push(m.event, bytes) }
            }
            // polls: the reply is empty, the poll itself goes to everyone as UPDATE_POLL
            PollCode.GET_POLLS -> reply(GetPollsResponse(room.polls.values.map(::poll)).bytes())
            PollCode.NEW_POLL -> {
                val req = NewPollRequest.ADAPTER.decode(body)
                reply()
                pollChanged(room, Poll(Rooms.newId(), req.question, req.anonymous, req.hideVotes, self.name, self.userId, req.options).also { room.polls[it.id] = it })
            }
            PollCode.VOTE_POLL -> {
                val req = VotePollRequest.ADAPTER.decode(body)
                reply()
                vote(room, self, req.poll_id, req.index.toInt())
            }
            // plugins
            PluginOpcode.GET_PLUGINS.value -> reply(EnablePluginsResponse(room.plugins.map { (id, by) -> EnablePluginResponse(id, by) }).bytes())
            PluginOpcode.ADD_PLUGIN.value, PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value -> {
                val id = if (m.event == PluginOpcode.ADD_PLUGIN.value) AddPluginRequest.ADAPTER.decode(body).plugin_id else EnablePluginForRoomRequest.ADAPTER.decode(body).pluginId
                room.plugins[id] = self.id
                val bytes = EnablePluginResponse(id, self.id).bytes()
                reply(bytes); toOthers(room, self, m.event, bytes)
                RoomNode.pluginChanged(room, id, self, true)
            }
            PluginOpcode.REMOVE_PLUGIN.value, PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value -> {
                val id = if (m.event == PluginOpcode.REMOVE_PLUGIN.value) RemovePluginRequest.ADAPTER.decode(body).plugin_id else DisablePluginForRoomRequest.ADAPTER.decode(body).plugin_id
                room.plugins.remove(id)
                val bytes = DisablePluginResponse(id, self.id).bytes()
                reply(bytes); toOthers(room, self, m.event, bytes)
                RoomNode.pluginChanged(room, id, self, false)
            }
            PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value -> {
                val req = EnablePluginForPeersRequest.ADAPTER.decode(body)
                reply(EnablePluginResponse(req.plugin_id, self.id).bytes())
                room.online(self).filter { it.id in req.peer_ids }.forEach { it.hive!!.push(m.event, EnablePluginResponse(req.plugin_id, self.id).bytes()) }
            }
            PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value -> {
                val req = DisablePluginForPeersRequest.ADAPTER.decode(body)
                reply(DisablePluginResponse(req.plugin_id, self.id).bytes())
                room.online(self).filter { it.id in req.peer_ids }.forEach { it.hive!!.push(m.event, DisablePluginResponse(req.plugin_id, self.id).bytes()) }
            }
            PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value -> {
                val req = PluginEventToRoomRequest.ADAPTER.decode(body)
                reply(); toOthers(room, self, m.event, PluginEventResponse(req.pluginId, req.pluginData).bytes())
            }
            PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value -> {
                val req = PluginEventToPeersRequest.ADAPTER.decode(body)
                reply()
                room.online(self).filter { it.id in req.peerIds }.forEach { it.hive!!.push(m.event, PluginEventResponse(req.pluginId, req.pluginData).bytes()) }
            }
            PluginOpcode.STORE_INSERT_KEYS.value -> {
                val req = PluginStoreInsertKeysRequest.ADAPTER.decode(body)
                val store = room.stores.getOrPut(req.plugin_id) { HashMap() }.getOrPut(req.store_name) { LinkedHashMap() }
                req.insert_keys.forEach { store[it.store_key] = it.payload ?: ByteString.EMPTY }
                val bytes = PluginStoreResponse(req.plugin_id, req.store_name, req.insert_keys.map { item(self, it.store_key, it.payload) }).bytes()
                reply(bytes); toOthers(room, self, m.event, bytes)
            }
            PluginOpcode.STORE_GET_KEYS.value -> {
                val req = PluginStoreGetKeysRequest.ADAPTER.decode(body)
                val store = room.stores[req.plugin_id]?.get(req.store_name) ?: emptyMap()
                val keys = req.get_keys.map { it.store_key }.ifEmpty { store.keys.toList() }
                reply(PluginStoreResponse(req.plugin_id, req.store_name, keys.filter { it in store }.map { item(self, it, store[it]) }).bytes())
            }
            PluginOpcode.STORE_DELETE_KEYS.value -> {
                val req = PluginStoreDeleteKeysRequest.ADAPTER.decode(body)
                req.deleteKeys.forEach { room.stores[req.pluginId]?.get(req.storeName)?.remove(it.store_key) }
                val bytes = PluginStoreResponse(req.pluginId, req.storeName, req.deleteKeys.map { item(self, it.store_key, null) }).bytes()
                reply(bytes); toOthers(room, self, m.event, bytes)
            }
            PluginOpcode.STORE_DELETE.value -> {
                val req = PluginStoreDeleteRequest.ADAPTER.decode(body)
                room.stores[req.pluginId]?.remove(req.storeName)
                val bytes = PluginStoreResponse(req.pluginId, req.storeName).bytes()
                reply(bytes); toOthers(room, self, m.event, bytes)
            }
            // media
            MediaRequestType.JOIN_ROOM.code -> {
                PeerJoinRequest.ADAPTER.decode(body).display_name?.takeIf { it.isNotEmpty() }?.let { self.name = it }
                reply()
            }
            MediaRequestType.SELF_JOIN_COMPLETE.code -> {
                self.joinedMedia = true
                val others = room.joined.filter { it !== self && it.joinedMedia }
                reply(PeerJoinCompleteResponse(
                    room_state = GetRoomStateResponse(display_title = room.title, room_uuid = room.uuid, room_name = room.id, current_peer_id = self.id,
                        is_recording = room.recording != null, recorder_participant_id = room.recording?.let { RoomNode.recorder(room).id }, pinned_peer_ids = listOfNotNull(room.pinned)),
                    participants = others.map(::participant),
                    selected_peers = SelectedPeersResponse(audioPeers(room, self), listOfNotNull(room.pinned)),
                    max_preferred_streams = 9).bytes())
                toOthers(room, self, MediaRequestType.PEER_JOINED_BROADCAST.code, PeerJoinBroadcastResponse(participant(self)).bytes())
                selectedPeers(room)
            }
            MediaRequestType.CREATE_WEBRTC_TRANSPORT.code -> {
                val req = CreateTransportRequest.ADAPTER.decode(body)
                val id = Rooms.newId()
                self.transports[id] = req.consuming
                val answer = if (req.consuming && req.description != null) {
                    self.subscriber?.close()
                    val subscriber = Subscriber(req.description.sdp).also { self.subscriber = it }
                    SessionDescription(target = req.description.target, type = "answer", sdp = subscriber.answer)
                } else Sdp.answer(req.description)
                reply(CreateTransportResponse(transport_id = id, description = answer).bytes())
            }
            MediaRequestType.PRODUCE.code -> {
                val req = ProducerCreateRequest.ADAPTER.decode(body)
                val msid = req.msid.split(' ')
                val id = Rooms.newId()
                val producer = Producer(id, req.kind, req.paused, req.screenShare, req.appData, self.transports.entries.lastOrNull { !it.value }?.key,
                    msid.getOrNull(1) ?: id, msid.getOrNull(0) ?: self.id, req.mimeType)
                self.producers[id] = producer
                reply(ProducerCreateResponse(status = true, producerId = id, description = Sdp.answer(req.description)).bytes())
                toOthers(room, self, MediaRequestType.PEER_PRODUCER_CREATE_BROADCAST.code, PeerProducerCreateBroadcastResponse(self.id, producerState(producer)).bytes())
                micOn(room, self, producer)
            }
            MediaRequestType.TOGGLE_PRODUCER.code -> {
                val req = ProducerToggleRequest.ADAPTER.decode(body)
                self.producers[req.producerId]?.let { toggleProducer(room, self, it, req.pause); micOn(room, self, it) }
            }
            MediaRequestType.CLOSE_PRODUCER.code -> {
                val req = ProducerCloseRequest.ADAPTER.decode(body)
                reply(ProducerClosingResponse(Sdp.answer(req.description)).bytes())
                self.producers.remove(req.producer_id)?.let { closeProducer(room, self, it) }
            }
            MediaRequestType.CONSUME.code -> {
                val req = ConsumePeerRequest.ADAPTER.decode(body)
                val producing = room.peers[req.producing_peer_id]
                val producers = producing?.producers?.values?.filter { req.producerId == null || it.id == req.producerId } ?: emptyList()
                val added = ArrayList<Producer>()
                val map = producers.associate { p ->
                    val consumer = self.consumers.values.firstOrNull { it.producerId == p.id }
                        ?: Consumer(Rooms.newId(), p.id, producing!!.id, req.paused ?: false).also { self.consumers[it.id] = it; added += p }
                    p.id to ConsumerInfo(consumer.id, producerState(p), ProducerTrack(track_id = p.trackId, producer_id = p.id, stream_id = p.streamId))
                }
                self.subscriber?.offer(added)
                reply(ConsumePeerResponse(status = producing != null, consumerIdsMap = ProducerIdToConsumerMap(map)).bytes())
            }
            MediaRequestType.TOGGLE_CONSUMER.code -> {
                val req = ConsumerToggleRequest.ADAPTER.decode(body)
                self.consumers[req.consumer_id]?.paused = req.pause
            }
            MediaRequestType.CLOSE_CONSUMER.code -> ConsumerCloseRequest.ADAPTER.decode(body).consumerIds.forEach { self.consumers.remove(it) }
            MediaRequestType.RENEGOTIATE_SESSION_DESCRIPTION.code -> {}
            MediaRequestType.LEAVE_ROOM.code -> {
                val req = PeerLeaveRequest.ADAPTER.decode(body)
                val close = req.closeRoom && self.participant.host
                reply(PeerLeaveResponse(close).bytes())
                leaveMedia(room, self)
                if (close) toOthers(room, self, MediaRequestType.MEDIA_ROOM_TERMINATION_BROADCAST.code, MediaRoomTerminationBroadcastResponse("Room closed by host").bytes())
            }
            MediaRequestType.KICK_PEER.code -> {
                val target = room.peers[KickPeerRequest.ADAPTER.decode(body).participant_id]
                val ok = self.participant.host && target != null
                reply(KickPeerResponse(if (ok) "success" else "failed").bytes())
                if (ok) kick(room, target!!)
            }
            MediaRequestType.KICK_ALL.code -> {
                reply(KickAllPeersResponse(if (self.participant.host) "success" else "failed").bytes())
                if (self.participant.host) room.joined.filter { it !== self }.forEach { kick(room, it) }
            }
            MediaRequestType.HOST_CONTROL_PEER.code, MediaRequestType.HOST_CONTROL_ALL_PEERS.code -> {
                val all = m.event == MediaRequestType.HOST_CONTROL_ALL_PEERS.code
                val req = if (all) null else HostMediaControlForPeerRequest.ADAPTER.decode(body)
                val reqAll = if (all) HostMediaControlForAllPeerRequest.ADAPTER.decode(body) else null
                val status = if (self.participant.host) "success" else "failed"
                reply((if (all) HostMediaControlForAllPeerResponse(status) else HostMediaControlForPeerResponse(status)).bytes())
                if (!self.participant.host) return
                val audio = req?.audio ?: reqAll!!.audio
                val video = req?.video ?: reqAll!!.video
                val screen = req?.screenShare ?: reqAll!!.screen_share
                room.joined.filter { if (all) it !== self else it.id == req!!.participant_id }.forEach { p ->
                    p.producers.values.filter { !it.paused && ((audio && it.kind == "audio") || (video && it.kind == "video" && !it.screenShare) || (screen && it.screenShare)) }
                        .forEach { toggleProducer(room, p, it, true, toSelf = true) }
                }
            }
            MediaRequestType.GLOBAL_PIN_PEER.code -> {
                val id = GlobalPeerPinningRequest.ADAPTER.decode(body).participant_id
                reply()
                if (!self.participant.host) return
                room.pinned = id.ifEmpty { null }
                room.online().forEach { it.hive!!.push(MediaRequestType.GLOBAL_PEER_PIN_BROADCAST.code, GlobalPeerPinningBroadcastResponse(id).bytes()) }
            }
            else -> reply()
        }
    }

    private fun item(p: Peer, key: String, payload: ByteString?) =
        PluginStoreItem(timestamp = System.currentTimeMillis().toString(), peer_id = p.id, store_key = key, payload = payload ?: ByteString.EMPTY)

    fun addChat(room: Room, p: Peer, type: Int, payload: String, targets: List<String>?, json: kotlinx.serialization.json.JsonObject? = null) =
        Chat(Rooms.newId(), p.id, p.userId, p.name, type, payload, System.currentTimeMillis(), targets, json).also { room.chats += it }

    /** Records a vote (one per peer per poll) and tells everyone. */
    fun vote(room: Room, p: Peer, pollId: String, index: Int) {
        val poll = room.polls[pollId] ?: return
        if (index !in poll.options.indices || poll.votes.any { p.id in it }) return
        poll.votes[index][p.id] = p.name
        pollChanged(room, poll)
    }

    fun pollChanged(room: Room, poll: Poll) {
        val bytes = UpdatePollResponse(poll(poll)).bytes()
        room.online().forEach { it.hive!!.push(PollCode.UPDATE_POLL, bytes) }
        RoomNode.pollChanged(room, poll)
    }

    private fun toggleProducer(room: Room, p: Peer, producer: Producer, pause: Boolean, toSelf: Boolean = false) {
        producer.paused = pause
        val bytes = PeerProducerToggleBroadcastResponse(p.id, producerState(producer)).bytes()
        toOthers(room, if (toSelf) null else p, MediaRequestType.PEER_PRODUCER_TOGGLE_BROADCAST.code, bytes)
    }

    private fun closeProducer(room: Room, p: Peer, producer: Producer) {
        room.peers.values.forEach { other -> other.consumers.values.removeIf { it.producerId == producer.id } }
        toOthers(room, p, MediaRequestType.PEER_PRODUCER_CLOSE_BROADCAST.code, PeerProducerCloseBroadcastResponse(p.id, producerState(producer)).bytes())
    }

    private fun leaveMedia(room: Room, p: Peer) {
        if (!p.joinedMedia) return
        p.producers.values.toList().forEach { closeProducer(room, p, it) }
        p.producers.clear(); p.consumers.clear(); p.transports.clear()
        p.subscriber?.close(); p.subscriber = null
        p.joinedMedia = false
        toOthers(room, p, MediaRequestType.PEER_LEAVE_BROADCAST.code, PeerLeaveBroadcastResponse(p.id).bytes())
        selectedPeers(room)
    }

    /** Every media peer hears the others whose microphone is on (audio peers, the active speaker first), the pinned one being compulsory. */
    private fun selectedPeers(room: Room) = room.online().filter { it.joinedMedia }.forEach { p ->
        p.hive!!.push(MediaRequestType.SELECTED_PEER.code, SelectedPeersResponse(audioPeers(room, p), listOfNotNull(room.pinned)).bytes())
    }

    private fun audioPeers(room: Room, to: Peer) = room.joined.filter { p -> p.joinedMedia && p !== to && p.producers.values.any { it.kind == "audio" && !it.screenShare && !it.paused } }
        .sortedByDescending { it.id == room.speaker }.map { it.id }

    /** A microphone turned on names its peer the active speaker. */
    private fun micOn(room: Room, p: Peer, producer: Producer) {
        if (producer.kind != "audio" || producer.screenShare || producer.paused) return
        room.speaker = p.id
        selectedPeers(room)
    }

    /** A host lets a waiting peer in (or turns it away). */
    fun admit(room: Room, p: Peer, accept: Boolean) {
        p.waitlisted = false
        p.admitted = accept
        p.hive?.push(if (accept) RoomRequestType.WAITING_ROOM_REQUEST_ACCEPTED.code else RoomRequestType.WAITING_ROOM_REQUEST_REJECTED.code, null)
        if (accept) toOthers(room, p, RoomRequestType.JOIN_ROOM.code, RoomPeersInfoResponse(listOf(peerMessage(p))).bytes())
        else p.hive?.close("rejected")
        room.online().filter { it.participant.host }.forEach { it.hive!!.push(RoomRequestType.GET_WAITING_ROOM_REQUESTS.code, waitingList(room).bytes()) }
        RoomNode.admitted(room, p, accept)
    }

    fun kick(room: Room, p: Peer) {
        p.hive?.push(MediaRequestType.MEDIA_ROOM_TERMINATION_BROADCAST.code, MediaRoomTerminationBroadcastResponse("kicked").bytes())
        p.hive?.close("kicked")
        RoomNode.kicked(room, p)
        left(room, p)
    }

    /** A peer's socket service connection ended (or it was kicked): its media goes and the others hear of it. */
    fun left(room: Room, p: Peer) {
        leaveMedia(room, p)
        p.joinedHive = false
        if (p.node == null) room.peers.remove(p.id)
        p.stage = "OFF_STAGE"
    }

    fun recording(room: Room, started: Boolean) {
        val bytes = ActiveRecording(recording_id = room.recording ?: "", recording_status = if (started) "RECORDING" else "STOPPED").bytes()
        room.online().forEach { it.hive!!.push(if (started) RoomRequestType.RECORDING_STARTED.code else RoomRequestType.RECORDING_STOPPED.code, bytes) }
    }

    fun livestream(room: Room, id: String, url: String, started: Boolean) {
        val bytes = LiveStreamingEvent(livestream_id = id, meeting_id = room.id, playback_url = url, room_name = room.id, room_uuid = room.uuid,
            status = if (started) "LIVE" else "STOPPED").bytes()
        room.online().forEach {
            it.hive!!.push(if (started) RoomRequestType.STARTED.code else RoomRequestType.STOPPED.code, bytes)
            it.hive!!.push(RoomRequestType.ROOM_PEER_COUNT.code, RoomPeerCountResponse(room.joined.size.toLong()).bytes())
        }
    }
}

/** SDP answers made from the client's offers: same m-lines, direction flipped, this server's own ICE and DTLS values. */
object Sdp {
    fun answer(offer: SessionDescription?): SessionDescription? {
        offer ?: return null
        val ufrag = Rooms.newId().take(8)
        val pwd = Rooms.newId().replace("-", "")
        // The fingerprint is built from the ufrag's hash code rather than from any certificate. A
        // DTLS endpoint under the WebRTC rules advertises the SHA-256 hash of the certificate it
        // actually presents, and this value is not such a hash.
        val fingerprint = (0 until 32).joinToString(":") { "%02X".format((it * 37 + ufrag.hashCode()) and 0xff) }
        val out = ArrayList<String>()
        for (line in offer.sdp.lines().map { it.trimEnd('\r') }.filter { it.isNotEmpty() }) {
            out += when {
                line.startsWith("o=") -> line.split(' ').let { o -> "o=- ${System.nanoTime()} 2 ${o.drop(3).joinToString(" ")}" }
                line.startsWith("a=ice-ufrag:") -> "a=ice-ufrag:$ufrag"
                line.startsWith("a=ice-pwd:") -> "a=ice-pwd:$pwd"
                line.startsWith("a=fingerprint:") -> "a=fingerprint:sha-256 $fingerprint"
                line.startsWith("a=setup:") -> if (line.endsWith("passive")) "a=setup:active" else "a=setup:passive"
                line == "a=sendonly" -> "a=recvonly"
                line == "a=recvonly" -> "a=sendonly"
                line.startsWith("a=rid:") -> line.replace(" send", " recv")
                line.startsWith("a=simulcast:send") -> line.replace("simulcast:send", "simulcast:recv")
                line.startsWith("a=ssrc") || line.startsWith("a=msid:") || line.startsWith("a=candidate") ||
                    line == "a=end-of-candidates" || line.startsWith("a=ice-options") -> continue
                else -> line
            }
            if (line.startsWith("t=")) out += "a=ice-lite"
        }
        return SessionDescription(target = offer.target, type = "answer", sdp = out.joinToString("\r\n", postfix = "\r\n"))
    }
}
