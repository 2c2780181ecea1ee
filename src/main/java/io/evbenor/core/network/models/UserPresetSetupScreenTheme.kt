/*
 * Wraps one nullable setup-screen flag, serialized under the key is_enabled.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetSetupScreenTheme(
    @SerialName("is_enabled")
    var isEnabled: Boolean? = null
)
