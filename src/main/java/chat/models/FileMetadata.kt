package chat.models

import kotlinx.serialization.Serializable

/**
 * Payload of a file chat message.
 */
@Serializable
data class FileMetadata(
    val name: String,
    val size: Long,
    val link: String,
)
