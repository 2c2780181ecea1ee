/*
 * Models a preset's header theme as an enabled flag plus its element settings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be missing from the input.
 */
@Serializable
data class UserPresetHeaderTheme(
    @SerialName("is_enabled") var isEnabled: Boolean? = null,
    @SerialName("elements") var elements: UserPresetHeaderThemeElements? = null
)
