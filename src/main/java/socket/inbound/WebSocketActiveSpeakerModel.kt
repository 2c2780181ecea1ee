/*
 * Socket event payload pairing a peerId with an integer volume, tagged by a fixed serial name for
 * polymorphic decoding.
 */
package socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.SocketEventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketActiveSpeakerModel")
data class WebSocketActiveSpeakerModel(
    val peerId: String,
    private val volume: Int,
) : SocketEventPayload()
