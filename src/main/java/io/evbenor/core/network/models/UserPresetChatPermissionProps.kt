/*
 * Serializable pair of chat permission groups, read from the "public" and "private" keys.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each group is optional and defaults to null when its key is absent from the payload.
 */
@Serializable
data class UserPresetChatPermissionProps(
    @SerialName("public")
    val chatPublicProps: ChatPublicPermissions? = null,
    @SerialName("private")
    val chatPrivateProps: ChatPrivatePermissions? = null
)
