/*
 * Serializable config whose access_control key falls back to FULL_ACCESS when missing from decoded
 * input.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PluginConfig(
    @SerialName("access_control")
    val accessControl: String = "FULL_ACCESS",
)
