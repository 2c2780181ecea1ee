/*
 * Holds optional public-chat permission flags; unlike the private set, there is no receive flag.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as null rather than false.
 */
@Serializable
data class ChatPublicPermissions(
    @SerialName("can_send")
    val canSend: Boolean? = null,
    @SerialName("text")
    val text: Boolean? = null,
    @SerialName("files")
    val files: Boolean? = null,
)
