/*
 * Serializable model holding one optional ssrc number, decoded as null when absent.
 */
package socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.inbound.Rtx")
class Rtx(
    private val ssrc: Int? = null,
)
