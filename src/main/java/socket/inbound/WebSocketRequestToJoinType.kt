/*
 * Serializable enum of two join request kinds, which are encoded and decoded by their constant
 * names.
 */
package socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketRequestToJoinType")
enum class WebSocketRequestToJoinType {
    REQUEST_TO_PRESENT, REQUEST_TO_ASK
}
