package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Colour set of the design tokens. brand and background map a shade ("300", "600", ...) to a hex
 * colour; a missing key decodes as null.
 */
@Serializable
data class UserPresetDesignColors(
    val brand: Map<String, String>? = null,
    val background: Map<String, String>? = null,
    val danger: String? = null,
    val text: String? = null,
    @SerialName("text_on_brand") val textOnBrand: String? = null,
    val success: String? = null,
    @SerialName("video_bg") val videoBg: String? = null,
    val warning: String? = null,
)
