/*
 * Socket event payload carrying a required list of peer ids plus an optional compulsoryPeers list.
 */
package socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.SocketEventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel")
data class WebSocketSelectedPeersModel(
    val peerIds: List<String>,
    val compulsoryPeers: List<String>? = null,
) : SocketEventPayload()
