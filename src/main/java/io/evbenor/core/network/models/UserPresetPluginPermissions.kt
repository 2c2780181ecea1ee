/*
 * Maps snake_case serial keys onto three nullable permission flags plus a nested config; every
 * field defaults to null, so any key may be absent when decoding.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetPluginPermissions(
    @SerialName("can_close") val canClose: Boolean? = null,
    @SerialName("can_start") val canStart: Boolean? = null,
    @SerialName("can_edit_acl") val canEditAcl: Boolean? = null,
    val config: UserPresetPluginConfig? = null
)
