package spotlight

import app.controllers.MeetingComponents
import app.media.SelfParticipant
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import media.edge.RoomParticipants
import signaling.WebSocketEvent
import socket.RoomNodeSocket
import socket.SocketEventListener

// The names the spotlight controllers use for the room's sockets and the self peer's state.
internal val MeetingComponents.socketService: RoomNodeSocket get() = roomNodeSocket
internal val MeetingComponents.hiveTransport: MediaRoomClient get() = sockratesSocketService
internal fun RoomNodeSocket.addListener(event: WebSocketEvent, listener: SocketEventListener) = addMessageEventListener(event, listener)
internal fun MediaRoomClient.addHandler(type: Int, handler: MessageHandler) = setNotificationHandler(type, handler)
internal val RoomParticipants.peerId: String get() = peer_id

/** Whether self has joined the room. */
internal val SelfParticipant.isAudioEnabled2: Boolean get() = selfController.isRoomJoined
