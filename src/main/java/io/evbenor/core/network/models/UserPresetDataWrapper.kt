package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Reply of the v1 user preset call. A reply without data still decodes, leaving data null.
 */
@Serializable
data class UserPresetDataWrapper(
    val success: Boolean? = null,
    val data: UserPresetData? = null,
)
