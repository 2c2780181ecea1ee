/*
 * Holds a preset control bar's enabled flag and its elements; keys missing from the JSON stay
 * null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetControlBarTheme(
  @SerialName("is_enabled")
  var isEnabled: Boolean? = null,
  var elements: UserPresetControlBarThemeElements? = null,
)
