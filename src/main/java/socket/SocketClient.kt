package socket

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.JsonElement
import socketio.g_2
import socketio.h_2
import socketio.m_2
import ob.e_2

class SocketClient(
    endpoint : String,
    socketOptions: SocketOptions?
) {

    val socket : m_2

    init {
        val lookupOptions = h_2()
        lookupOptions.K(100)
        lookupOptions.L(500)
        socket = g_2.a.b(endpoint, lookupOptions)
    }

    fun connect() {
        socket.m()
    }

    fun disconnect() {
        socket.o()
    }

    /**
     * Suspends until the acknowledgement callback passed to socket.p runs, then returns the first
     * element of its reply as a string.
     */
    suspend fun request(path: String, message: String) : String {
        return suspendCoroutine { continuation ->
            socket.p(path, message, FirstMessageCallback(continuation))
        }
    }

    fun emit(event: String, data: String) {
        socket.b(event, data)
    }

    fun isConnected() : Boolean {
        return socket.u()
    }

    /**
     * Resumes with the first element of the reply, or an empty string when the reply is null or
     * empty. A continuation may be resumed only once, so this callback must run at most once.
     */
    private class FirstMessageCallback(val continuation: Continuation<String>) : Function1<ArrayList<JsonElement>?, Unit> {
        override fun invoke(p1: ArrayList<JsonElement>?) {
            var firstJson = p1?.firstOrNull()
            var firstString = if (firstJson != null) {
                e_2.a(firstJson)
            }  else {
                ""
            }
            continuation.resume(firstString ?: "")
        }
    }
}
