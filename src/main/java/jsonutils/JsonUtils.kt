package jsonutils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/*
 * Copy-on-write edits of the immutable JSON objects and arrays the SDP parser builds: each returns
 * a new object or array and leaves the receiver as it was.
 */

fun JsonObject.put(key: String, value: JsonElement): JsonObject = JsonObject(this + (key to value))

fun JsonObject.putInt(key: String, value: Int): JsonObject = put(key, JsonPrimitive(value))

fun JsonObject.putLong(key: String, value: Long): JsonObject = put(key, JsonPrimitive(value))

fun JsonObject.putString(key: String, value: String): JsonObject = put(key, JsonPrimitive(value))

/** The entries of [other] are added, replacing those of the same key. */
fun JsonObject.mergeSection(other: JsonObject): JsonObject = JsonObject(this + other)

fun JsonArray.addMedia(element: JsonElement): JsonArray = JsonArray(this + element)

fun JsonArray.replaceMedia(index: Int, element: JsonElement): JsonArray =
    JsonArray(toMutableList().also { it[index] = element })
