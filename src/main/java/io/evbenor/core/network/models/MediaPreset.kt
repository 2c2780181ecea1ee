/*
 * Carries the can_produce JSON value as a plain string named canProduce.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaPreset(
    @SerialName("can_produce")
    val canProduce: String,
)
