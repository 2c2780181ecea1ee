package app.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/**
 * Helper to convert between JSON and other formats.
 */
object JsonConverter {
    /**
     * Parses a [JsonElement] from a UTF-8 byte string.
     */
    fun Json.decodeByteString(byteString: ByteString) = parseToJsonElement(byteString.utf8())

    /**
     * Converts a [JsonElement] to a type that represents pure JSON elements like a [List], [Map],
     * [String], etc.
     */
    fun toAny(jsonElement: JsonElement): Any? =
        when (jsonElement) {
            is JsonNull -> null
            is JsonPrimitive -> jsonElement.primitiveToValue()
            is JsonObject -> jsonElement.objectToMap()
            is JsonArray -> jsonElement.arrayToList()
        }

    /**
     * Encodes a JSON element to a UTF-8 byte string.
     */
    fun Json.encodeToByteString(jsonElement: JsonElement) =
        encodeToString(JsonElement.serializer(), jsonElement).encodeUtf8()

    /**
     * Branch order decides the result type. A quoted "true" or "42" stays a String, and unquoted
     * true or false becomes Boolean. A whole number in Int range becomes Int, so 42 gives Int, a
     * larger one such as a millisecond timestamp gives Long, while 1.5 falls through to Double.
     */
    fun JsonPrimitive.primitiveToValue(): Any? =
        when {
            isString -> content
            booleanOrNull != null -> booleanOrNull
            intOrNull != null -> intOrNull
            longOrNull != null -> longOrNull
            doubleOrNull != null -> doubleOrNull
            floatOrNull != null -> floatOrNull
            else ->
                try {
                    long.toULong()
                } catch (e: NumberFormatException) {
                    null
                }
        }

    /**
     * Goes back through toAny, so nested arrays and objects become lists and maps at every depth.
     */
    fun JsonArray.arrayToList(): List<Any?> =
        map { value -> toAny(value) }

    /**
     * associate keeps the object's key order in the resulting map.
     */
    fun JsonObject.objectToMap(): Map<String, Any?> =
        entries.associate { (key, value) ->
            key to toAny(value)
        }
}
