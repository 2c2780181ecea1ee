/*
 * Groups a preset's permissions, theme, UI and config into one JSON-decoded model.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ui and config keep their property names as keys; config has no default, so decoding fails
 * without it.
 */
@Serializable
data class UserPresetModel(
    @SerialName("permissions") val permissions: UserPresetPermissionsModel? = null,
    @SerialName("theme") val theme: UserPresetThemeModel? = null,
    @SerialName("version") val version: String? = null,
    @SerialName("preset_name") val presetName: String? = null,
    val ui: UserPresetUI? = null,
    val config: ParticipantPresetConfig
)
