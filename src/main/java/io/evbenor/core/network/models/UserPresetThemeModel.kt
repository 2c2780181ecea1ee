/*
 * Serializable wrapper whose only field, grid, stays null when its key is absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetThemeModel(
    var grid: UserPresetGridTheme? = null
)
