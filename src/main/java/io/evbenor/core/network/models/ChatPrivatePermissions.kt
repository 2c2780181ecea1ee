/*
 * Holds optional private-chat permission flags, read from snake_case keys.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every flag defaults to null, so a missing key stays distinct from an explicit false.
 */
@Serializable
data class ChatPrivatePermissions(
    @SerialName("can_send")
    val canSend: Boolean? = null,
    @SerialName("can_receive")
    val canReceive: Boolean? = null,
    @SerialName("text")
    val text: Boolean? = null,
    @SerialName("files")
    val files: Boolean? = null,
)
