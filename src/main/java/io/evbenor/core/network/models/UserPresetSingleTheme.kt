/*
 * Serializable video settings whose JSON keys match the property names; both default to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetSingleTheme(
    var maxVideoCount: Int? = null,
    var videoFit: String? = null
)
