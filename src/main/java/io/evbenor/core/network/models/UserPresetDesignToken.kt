/*
 * Holds a user preset's design tokens for radius, border width, base spacing, theme name and
 * colors, serialized with kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so a JSON object that lacks any of these keys fails to decode.
 */
@Serializable
data class UserPresetDesignToken(
    @SerialName("border_radius") val borderRadius: BorderRadiusType,
    @SerialName("border_width") val borderWidth: BorderWidthType,
    @SerialName("spacing_base") val spacingBase: Int,
    val theme: String,
    val colors: UserPresetDesignColors
)
