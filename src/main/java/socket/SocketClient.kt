/*
 * Wraps one socket.io Socket built in the constructor and exposes connect, disconnect, emits
 * without a reply and a suspending request that waits for the acknowledgement. The socket is
 * created once from the endpoint and options, so a different query or transport needs a new
 * SocketClient.
 */
package socket

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.JsonElement
import io.ktor.http.parametersOf
import socketio.Options
import socketio.Socket
import socketio.UrlLookup
import socketutil.SocketMessageSerializer

class SocketClient(
    endpoint : String,
    socketOptions: SocketOptions?
) {

    val socket : Socket

    init {
        val lookupOptions = Options()
        lookupOptions.reconnectionDelay = 100
        lookupOptions.reconnectionDelayMax = 500
        // Each query value becomes a one-element list because parametersOf takes a list per name;
        // null options or a null map add no query.
        socketOptions?.queryParams?.let { query ->
            lookupOptions.query = parametersOf(query.mapValues { listOf(it.value) })
        }
        // DEFAULT and null options leave transports at whatever Options holds by default.
        when (socketOptions?.transport) {
            SocketOptions.Transport.WEBSOCKET -> lookupOptions.transports = listOf("websocket")
            SocketOptions.Transport.POLLING -> lookupOptions.transports = listOf("polling")
            else -> {}
        }
        socket = UrlLookup.lookup(endpoint, lookupOptions)
    }

    fun connect() {
        socket.connect()
    }

    fun disconnect() {
        socket.disconnect()
    }

    /**
     * Suspends until the acknowledgement callback passed to socket.emit runs, then returns the first
     * element of its reply as a string.
     */
    suspend fun request(path: String, message: String) : String {
        // The caller stays suspended until the acknowledgement callback resumes it; the emit call
        // itself returns no reply.
        return suspendCoroutine { continuation ->
            socket.emit(path, message, FirstMessageCallback(continuation))
        }
    }

    fun emit(event: String, data: String) {
        socket.emit(event, data)
    }

    fun isConnected() : Boolean {
        return socket.connected()
    }

    private class FirstMessageCallback(val continuation: Continuation<String>) : Function1<ArrayList<JsonElement>?, Unit> {
        override fun invoke(p1: ArrayList<JsonElement>?) {
            // A null or empty reply list, or a null serializer result, resumes with an empty
            // string instead of failing.
            var firstJson = p1?.firstOrNull()
            var firstString = if (firstJson != null) {
                SocketMessageSerializer.serialize(firstJson)
            }  else {
                ""
            }
            continuation.resume(firstString ?: "")
        }
    }
}
