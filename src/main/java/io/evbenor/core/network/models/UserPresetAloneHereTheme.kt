/*
 * Serializable holder for one mutable flag mapped to the "is_enabled" key; it stays null when that
 * key is missing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetAloneHereTheme(
    @SerialName("is_enabled")
    var isEnabled: Boolean? = null,
)
