/*
 * Copies a v2 preset's permission block field by field into MiscellaneousPermissions. Unlike the
 * v1 mapper, the flags are taken as they stand rather than defaulted from null.
 */
package app.mapper

import app.media.PermissionLevel
import app.model.MiscellaneousPermissions
import app.model.RecorderType
import io.evbenor.core.network.models.ParticipantPreset

/**
 * Builds the miscellaneous permissions from a v2 preset. Without a stage access the stage is
 * NOT_ALLOWED.
 */
internal class V2PresetMapper(private val preset: ParticipantPreset) {
    fun build(): MiscellaneousPermissions {
        val permissions = preset.permissions
        // recorderType and stageAccess go through valueOf, which throws IllegalArgumentException
        // when the string is not exactly a constant name. Only a null stageAccess falls back.
        return MiscellaneousPermissions(
            canEditDisplayName = permissions.canEditDisplayName,
            isHiddenParticipant = permissions.hiddenParticipant,
            isRecorder = permissions.isRecorder,
            recorderType = RecorderType.valueOf(permissions.recorderType),
            canSpotLight = permissions.canSpotlight,
            stageEnabled = permissions.stageEnabled,
            stageAccess = permissions.stageAccess?.let(PermissionLevel::valueOf) ?: PermissionLevel.NOT_ALLOWED,
        )
    }
}
