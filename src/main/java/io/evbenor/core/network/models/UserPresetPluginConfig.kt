/*
 * Serializable type with no properties, so it encodes with no fields.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
class UserPresetPluginConfig {}
