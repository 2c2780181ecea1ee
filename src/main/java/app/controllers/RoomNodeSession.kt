package app.controllers

import app.media.WaitListStatus
import dyte.core.ErrorCode
import dyte.core.MeetingError
import events.RoomEventListener
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import observability.DyteLogger
import ra.JoinRoomModel
import room.RoomState
import signaling.ApiMethod
import socket.inbound.WebSocketWaitlistPeerAdded

/**
 * The room session of a room-node meeting: connects the room-node socket as self and joins the
 * room over it, then hands the join payload to the controllers that listen for it. A peer the
 * room holds in its waiting room retries the join once a host lets it in.
 */
internal class RoomNodeSession(
    private val controllerContainer: MeetingController
) : RoomSession, RoomEventListener {
    private var onWaitOver: Pair<(() -> Unit)?, ((MeetingError) -> Unit)?>? = null

    override fun connect() {
        controllerContainer.roomNodeSocketService.connectToRoom(controllerContainer.metaController.getPeerId())
    }

    override fun reset() {
        controllerContainer.roomNodeSocketService.disconnect()
    }

    override suspend fun joinRoom(onSuccess: (() -> Unit)?, onError: ((MeetingError) -> Unit)?) {
        controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinStarted)
        try {
            // A peer let in from the waiting room joins on the socket it waited on.
            if (controllerContainer.selfController.selfParticipant.waitListStatus != WaitListStatus.ACCEPTED) connect()
            controllerContainer.roomNodeSocketService.connect()
            val self = controllerContainer.selfController.selfParticipant
            val payload = buildJsonObject {
                put("displayName", self.name)
                put("audioMuted", !controllerContainer.metaController.getMediaConfig().enableAudio)
                put("videoMuted", !controllerContainer.metaController.getMediaConfig().enableVideo)
            }
            // The media of this join; the consumers the server opens right after the join reach it.
            val media = RoomNodeMedia(controllerContainer).also { controllerContainer.selfController.roomNodeMedia = it }
            val reply: Any = controllerContainer.roomNodeSocketService.sendMessageParsed(ApiMethod.JOIN_ROOM, payload)
            if (reply is WebSocketWaitlistPeerAdded) {
                self.waitListStatus = WaitListStatus.WAITING
                controllerContainer.selfController.notifyListeners { it.onWaitListStatusUpdated(WaitListStatus.WAITING) }
                onWaitOver = onSuccess to onError
                controllerContainer.internalEmitter.addListener(this)
                return
            }
            val room = reply as JoinRoomModel
            controllerContainer.selfController.isRoomJoined = true
            controllerContainer.participantController.onWebSocketJoinRoom(room)
            controllerContainer.internalEmitter.emitEvent { it.onWebSocketJoinRoom(room) }
            // The room's uuid (the chat uploads under it) and the chat history come with the room state.
            val state: RoomState = controllerContainer.roomNodeSocketService.sendMessageParsed(ApiMethod.GET_ROOM_STATE, null)
            controllerContainer.metaController.setRoomUuid(state.roomState.roomUUID)
            controllerContainer.metaController.setMeetingStartedTimestamp(state.roomState.createdAt)
            controllerContainer.eventController.onEvent(MeetingEvent.MetaUpdated)
            controllerContainer.getChatController().setChatUuid(state.roomState.roomUUID)
            controllerContainer.getChatController().loadChatMessages()
            controllerContainer.getPlatformUtilsProvider().mediaUtils.start()
            media.join()
            controllerContainer.socketController.joinRoomSockratesSocketService()
            controllerContainer.eventEmitter.emit(CoreEvent.OnSelfJoined(self))
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoined)
            onSuccess?.invoke()
        } catch (e: Exception) {
            DyteLogger.errorWithException("RoomNodeSession::joinRoom", e)
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinFailed(e))
            onError?.invoke(MeetingError(ErrorCode.Join_Room_Failed))
        }
    }

    /** The waiting room's accept: the join is made again, with the callbacks of the first. */
    override fun onRetry() {
        val (onSuccess, onError) = onWaitOver ?: return
        onWaitOver = null
        controllerContainer.scope.launch { joinRoom(onSuccess, onError) }
    }
}
