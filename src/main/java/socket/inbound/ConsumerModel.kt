package socket.inbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import socket.SocketEventPayload

/** new-consumer push: a consumer the server made for this peer; the client acks once it runs. */
@Serializable
data class ConsumerModel(
    val id: String,
    val peerId: String = "",
    val consumer: Consumer,
    val appData: String? = null,
) : SocketEventPayload()

/** The consumer's media side. */
@Serializable
data class Consumer(
    val id: String,
    val producerId: String,
    val kind: String,
    val rtpParameters: JsonObject? = null,
    val producerPaused: Boolean = false,
)
