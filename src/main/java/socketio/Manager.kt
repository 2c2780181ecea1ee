package socketio

import java.net.URI

/**
 * One connection to a socket.io server, shared by the namespaces opened on it; hands on to
 * io.socket's Manager, which is made when the first namespace is opened.
 */
class Manager(private val url: String, private val opts: Options) {
    val nsps = mutableMapOf<String, Socket>()
    private var manager: io.socket.client.Manager? = null

    private fun manager(): io.socket.client.Manager =
        manager ?: io.socket.client.Manager(URI(url), opts.toIO()).also { manager = it }

    fun socket(namespace: String): Socket =
        nsps.getOrPut(namespace) { Socket(this, manager().socket(namespace), opts.ackTimeout) }

    /** Manager events: "reconnect" and "reconnect_attempt" (attempt number), "error", ... */
    fun on(event: String, handler: (Any?) -> Unit) {
        manager().on(event) { args -> handler(args.firstOrNull()) }
    }
}
