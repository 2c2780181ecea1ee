package socket.models

/** The names some controllers use for the room node's join-room and room-state payloads. */
typealias WebSocketJoinRoomModel = ra.JoinRoomModel
typealias WebSocketRoomStateModel = room.RoomState
