package app.controllers

import dyte.core.ErrorCode
import dyte.core.MeetingError
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import observability.DyteLogger
import ra.JoinRoomModel
import room.RoomState
import signaling.ApiMethod

/**
 * The room session of a room-node meeting: connects the room-node socket as self and joins the
 * room over it, then hands the join payload to the controllers that listen for it.
 */
internal class RoomNodeSession(
    private val controllerContainer: MeetingController
) : RoomSession {
    override fun connect() {
        controllerContainer.roomNodeSocketService.connectToRoom(controllerContainer.metaController.getPeerId())
    }

    override fun reset() {
        controllerContainer.roomNodeSocketService.disconnect()
    }

    override suspend fun joinRoom(onSuccess: (() -> Unit)?, onError: ((MeetingError) -> Unit)?) {
        controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinStarted)
        try {
            connect()
            controllerContainer.roomNodeSocketService.connect()
            val self = controllerContainer.selfController.selfParticipant
            val payload = buildJsonObject {
                put("displayName", self.name)
                put("audioMuted", !controllerContainer.metaController.getMediaConfig().enableAudio)
                put("videoMuted", !controllerContainer.metaController.getMediaConfig().enableVideo)
            }
            // The media of this join; the consumers the server opens right after the join reach it.
            val media = RoomNodeMedia(controllerContainer).also { controllerContainer.selfController.roomNodeMedia = it }
            val room: JoinRoomModel = controllerContainer.roomNodeSocketService.sendMessageParsed(ApiMethod.JOIN_ROOM, payload)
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
}
