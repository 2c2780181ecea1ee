/*
 * Holds a transport's direction, optional id and handler factory, and forwards the ICE servers,
 * policy and payload fields to HiveEvent2.
 */
package hive2

import hive.handlers.HiveHandler
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.IceTransportPolicy
import com.shepeliev.webrtckmp.RtpTransceiverDirection

class TransportOptions(
    val id: String? = null,
    val direction: RtpTransceiverDirection,
    val handlerFactory: (() -> HiveHandler)? = null,
    override val iceServers: List<IceServer>,
    override val source: IceTransportPolicy?,
    override val items: Map<String, Any?>?,
    override val data: Any?,
    override val extras: Map<String, Any?>?
) : HiveEvent2(
    iceServers,
    source,
    items,
    data,
    extras
) {
    /**
     * Throws NullPointerException if id is still null, which is its default.
     */
    val peerId: String get() = id!!
}
