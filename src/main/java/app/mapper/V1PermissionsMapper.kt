package app.mapper

import app.media.PermissionLevel
import app.model.MiscellaneousPermissions
import app.model.RecorderType
import io.evbenor.core.network.models.UserPresetPermissionsModel

/**
 * Builds the miscellaneous permissions from a v1 preset. A missing flag counts as false; a
 * presenter may join the stage, one who may only request production can request it.
 */
internal class V1PermissionsMapper(private val permissions: UserPresetPermissionsModel) {
    fun build(): MiscellaneousPermissions {
        val isRecorder = permissions.isRecorder == true
        return MiscellaneousPermissions(
            canEditDisplayName = permissions.canEditDisplayName == true,
            isHiddenParticipant = permissions.hiddenParticipant == true,
            isRecorder = isRecorder,
            recorderType = if (isRecorder) RecorderType.RECORDER else RecorderType.NONE,
            canSpotLight = permissions.canSpotLight == true,
            stageEnabled = permissions.viewType == "WEBINAR",
            stageAccess = when {
                permissions.canPresent == true -> PermissionLevel.ALLOWED
                permissions.requestProduce == true -> PermissionLevel.CAN_REQUEST
                else -> PermissionLevel.NOT_ALLOWED
            },
        )
    }
}
