package hive2

import hive.handlers.HiveHandler
import com.shepeliev.webrtckmp.IceServer as p_2
import com.shepeliev.webrtckmp.IceTransportPolicy as r_2
import com.shepeliev.webrtckmp.RtpTransceiverDirection as v0_2

/**
 * The create methods on HiveDevice leave id and handlerFactory null; _createTransport fills both.
 */
class TransportOptions(
    val id: String? = null,
    val direction: v0_2,
    val handlerFactory: (() -> HiveHandler)? = null,
    override val iceServers: List<p_2>,
    override val source: r_2?,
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
    val peerId: String get() = id!!
    val appData: Map<String, Any?>? get() = extras
}
