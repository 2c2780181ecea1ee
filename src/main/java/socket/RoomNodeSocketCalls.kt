package socket

import app.controllers.ControllerInterface2
import app.controllers.MeetingComponents
import app.middleware.MediaController
import java.net.URLEncoder
import socket.inbound.ConsumerClosedModel
import socket.inbound.ConsumerModel

/*
 * The container's parts as the room-node socket service names them: the media soup controller
 * keeps the consumers; the participant controller handles their close.
 */
internal val MeetingComponents.consumers get() = mediaSoupController
internal fun ControllerInterface2.addConsumer(consumer: ConsumerModel) = onNewConsumer(consumer)
internal val MeetingComponents.middleware: Any get() = RoomNodeMedia
internal val MeetingComponents.meetingInfo get() = RoomUrl

internal object RoomNodeMedia : MediaController {
    // The consumer is kept by then (consumers.addConsumer), so the server is acknowledged at once.
    override fun onNewConsumer(consumer: ConsumerModel, onDone: () -> Unit) = onDone()
    override fun onConsumerClosed(consumerClosed: ConsumerClosedModel) = Unit
}

internal object RoomUrl {
    val urlEncoder = UrlEncoder
}

internal object UrlEncoder {
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
