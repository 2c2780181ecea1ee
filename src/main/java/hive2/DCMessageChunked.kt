/*
 * Serializable piece of a larger message, carrying its chunk text, index, total count and shared
 * id.
 */
package hive2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.media.hive.DCMessageChunked")
class DCMessageChunked(
    val id: String,
    val count: Int,
    val chunkIndex: Int,
    val chunk: String
)
