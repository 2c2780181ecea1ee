/*
 * Serializable message made of a type string and a payload map of JSON elements.
 */
package hive2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@SerialName("io.evbenor.media.hive.DCMessage")
class DCMessage(
    val type: String,
    val payload: Map<String, JsonElement>
)
