/*
 * Serializable wrapper whose JSON object must carry a design_tokens field, decoded into
 * designTokens.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetUI(
  @SerialName("design_tokens") val designTokens: UserPresetDesignToken
)
