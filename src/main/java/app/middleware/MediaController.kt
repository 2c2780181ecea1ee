package app.middleware

import socket.inbound.WebSocketConsumerControl
import socket.inbound.ConsumerModel

/**
 * The media side of a room-node meeting: told of each consumer the server opens (and acknowledges
 * it through onDone) and of each it closes.
 */
interface MediaController {
    fun onNewConsumer(consumer: ConsumerModel, onDone: () -> Unit)
    fun onConsumerClosed(consumerClosed: WebSocketConsumerControl)
}
