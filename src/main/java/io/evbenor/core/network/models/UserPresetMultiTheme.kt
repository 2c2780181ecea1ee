/*
 * Serializable data holder with two mutable fields that default to null, so either may be absent
 * when decoding.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetMultiTheme(
    var maxVideoCount: Int? = null,
    var videoFit: String? = null
)
