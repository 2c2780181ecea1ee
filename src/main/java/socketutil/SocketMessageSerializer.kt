package socketutil

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Turns a socket.io argument into text: a string as its content, other JSON as JSON text, null as null.
 */
object SocketMessageSerializer {
    fun serialize(element: JsonElement): String? = when {
        element is JsonNull -> null
        element is JsonPrimitive && element.isString -> element.content
        else -> element.toString()
    }
}
