package socketio

import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode
import io.socket.client.IO

/**
 * Settings of a socket.io connection; handed on to io.socket's IO.Options when the manager opens.
 */
class Options {
    var forceNew: Boolean? = null
    var multiplex: Boolean? = null
    var query: Parameters? = null
    var transports: List<String>? = null
    var reconnectionDelay: Long = 1000
    var reconnectionDelayMax: Long = 5000
    /** How long an emit with an ack waits before its ack is called with "NO ACK". */
    var ackTimeout: Long = 20_000

    internal fun toIO(): IO.Options = IO.Options().also {
        it.forceNew = forceNew ?: false
        it.multiplex = multiplex ?: true
        query?.let { q -> it.query = q.formUrlEncode() }
        transports?.let { t -> it.transports = t.toTypedArray() }
        it.reconnectionDelay = reconnectionDelay
        it.reconnectionDelayMax = reconnectionDelayMax
    }
}
