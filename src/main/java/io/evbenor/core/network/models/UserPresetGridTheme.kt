/*
 * Describes a preset's grid theme, with optional multi and single view themes and a default view
 * name.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any of the three keys may be absent when decoding.
 */
@Serializable
data class UserPresetGridTheme(
    @SerialName("multi") var multi: UserPresetMultiTheme? = null,
    @SerialName("single") var single: UserPresetSingleTheme? = null,
    @SerialName("defaultView") var defaultView: String? = null
)
