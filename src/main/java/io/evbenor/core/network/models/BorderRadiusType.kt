/*
 * Maps border-radius style names from serialized data to enum constants.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BorderRadiusType {
    @SerialName("rounded")
    ROUNDED,
    @SerialName("sharp")
    SHARP,
    /**
     * The hyphenated wire name maps to the underscored constant.
     */
    @SerialName("extra-rounded")
    EXTRA_ROUNDED,
    @SerialName("circular")
    CIRCULAR,
}
