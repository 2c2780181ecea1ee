/*
 * Maps border-width style names such as "none" or "fat" to enum constants.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BorderWidthType {
    @SerialName("none")
    NONE,
    @SerialName("thin")
    THIN,
    @SerialName("fat")
    FAT,
}
