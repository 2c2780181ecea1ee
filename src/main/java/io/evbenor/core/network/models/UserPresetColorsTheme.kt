/*
 * Holds a preset's colour theme; keys missing from the JSON decode as null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Four colour fields keep raw JSON of any shape, while text and videoBackground must be strings.
 */
@Serializable
data class UserPresetColorsTheme(
  var primary: JsonElement? = null,
  var secondary: JsonElement? = null,
  var text: String? = null,
  var background: JsonElement? = null,
  var textPrimary: JsonElement? = null,
  var videoBackground: String? = null,
)
