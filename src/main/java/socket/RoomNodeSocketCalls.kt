package socket

import app.controllers.ControllerInterface2
import app.controllers.MeetingComponents
import java.net.URLEncoder
import socket.inbound.ConsumerModel

/*
 * The container's parts as the room-node socket service names them: the media soup controller
 * keeps the consumers; the participant controller handles their close; the join's room-node media
 * receives their tracks.
 */
internal val MeetingComponents.consumers get() = mediaSoupController
internal fun ControllerInterface2.addConsumer(consumer: ConsumerModel) = onNewConsumer(consumer)
internal val MeetingComponents.middleware: Any? get() = selfController.roomNodeMedia
internal val MeetingComponents.meetingInfo get() = RoomUrl

internal object RoomUrl {
    val urlEncoder = UrlEncoder
}

internal object UrlEncoder {
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
