/*
 * Bundles the grid size and every permission section derived from one preset, and Permissions is
 * later built from it. Each factory reads a different preset shape and hands each section to that
 * section's own factory. fromUserPreset takes the v1 wrapper and fromUserPresetModel takes the v2
 * ParticipantPreset.
 */
package app.model

import io.evbenor.core.network.models.ParticipantChatPreset
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * What the preset of self allows: the grid size and the permissions, from either preset format.
 */
internal data class PresetInfo(
    val presetName: String?,
    val gridInfo: GridInfo,
    val mediaPermissions: MediaPermissions,
    val pluginPermissions: PluginPermissions,
    val pollPermissions: PollPermissions,
    val miscellaneousPermissions: MiscellaneousPermissions,
    val liveStreamPermissions: LiveStreamPermissions,
    val viewType: String? = null,
    val chat: ParticipantChatPreset? = null,
) {
    /**
     * maxParticipants is the preset's largest number of video tiles on a mobile device.
     */
    data class GridInfo(var maxParticipants: Int)

    companion object {
        /**
         * Throws IllegalArgumentException when the v1 reply has no preset or no permissions.
         */
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): PresetInfo {
            // Throws before any section is built when data or preset is null. The section
            // factories are given the whole wrapper, not this preset, and read it again
            // themselves.
            val preset = requireNotNull(userPresetData.data?.preset)
            // gridInfo copies the mobile stream count from the preset config.
            return PresetInfo(
                presetName = preset.presetName,
                gridInfo = GridInfo(preset.config.streamsConfig.mobile),
                mediaPermissions = MediaPermissions.fromUserPreset(userPresetData),
                pluginPermissions = PluginPermissions.fromUserPreset(userPresetData),
                pollPermissions = PollPermissions.fromUserPreset(userPresetData),
                miscellaneousPermissions = MiscellaneousPermissions.fromV1Permissions(requireNotNull(preset.permissions)),
                liveStreamPermissions = LiveStreamPermissions.fromUserPreset(userPresetData),
                viewType = preset.permissions?.viewType,
            )
        }

        /**
         * Only this v2 path fills chat; for v1 presets it stays null. viewType comes from the
         * preset config here, but from the permissions block in v1.
         */
        fun fromUserPresetModel(preset: ParticipantPreset): PresetInfo = PresetInfo(
            presetName = preset.name,
            gridInfo = GridInfo(preset.config.streamsConfig.mobile),
            mediaPermissions = MediaPermissions.fromParticipantPreset(preset),
            pluginPermissions = PluginPermissions.fromParticipantPreset(preset),
            pollPermissions = PollPermissions.fromParticipantPreset(preset),
            miscellaneousPermissions = MiscellaneousPermissions.fromParticipantPreset(preset),
            liveStreamPermissions = LiveStreamPermissions.fromParticipantPreset(preset),
            viewType = preset.config.viewType,
            chat = preset.permissions.chat,
        )
    }
}
