package socketio

import io.socket.client.Ack
import io.socket.client.AckWithTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONObject

/**
 * One namespace of a socket.io connection; hands on to io.socket's Socket. Arguments come to the
 * handlers as kotlinx JSON.
 */
class Socket internal constructor(
    private val manager: Manager,
    private val socket: io.socket.client.Socket,
    private val ackTimeout: Long
) {
    fun io(): Manager = manager

    fun connect() {
        socket.connect()
    }

    fun disconnect() {
        socket.disconnect()
    }

    fun connected(): Boolean = socket.connected()

    fun emit(event: String, data: Any?) {
        socket.emit(event, data)
    }

    /**
     * Emits with an ack; [ack] gets the server's ack arguments, or ["NO ACK"] when none came in time.
     */
    fun emit(event: String, data: Any?, ack: (ArrayList<JsonElement>?) -> Unit) {
        socket.emit(event, arrayOf(data), object : AckWithTimeout(ackTimeout) {
            override fun onSuccess(vararg args: Any?) = ack(toJson(args))
            override fun onTimeout() = ack(arrayListOf(JsonPrimitive("NO ACK")))
        })
    }

    /** Socket events: "connect", "disconnect" (reason), "connect_error", ... */
    fun on(event: String, handler: (Any?) -> Unit) {
        socket.on(event) { args -> handler(args.firstOrNull()) }
    }

    /**
     * Server messages on [event]: [handler] gets the arguments and, when the server asked for one,
     * a callback that sends the ack.
     */
    fun onServerMessage(event: String, handler: (ArrayList<JsonElement>, ((Any) -> Unit)?) -> Unit) {
        socket.on(event) { args ->
            val ack = args.lastOrNull() as? Ack
            val data = if (ack != null) args.copyOf(args.size - 1) else args
            handler(toJson(data), ack?.let { { value: Any -> it.call(value) } })
        }
    }

    private fun toJson(args: Array<out Any?>): ArrayList<JsonElement> = args.mapTo(ArrayList()) {
        when (it) {
            null, JSONObject.NULL -> JsonNull
            is JSONObject, is JSONArray -> Json.parseToJsonElement(it.toString())
            is Number -> JsonPrimitive(it)
            is Boolean -> JsonPrimitive(it)
            else -> JsonPrimitive(it.toString())
        }
    }
}
