package app.model

import app.media.PermissionLevel
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Video permission of self; key() is the name the bridge map carries.
 */
internal data class VideoPermissions(val permission: PermissionLevel) {
    fun key(): String = permission.name

    companion object {
        /**
         * v1 presets only say allow or not; a missing video block means NOT_ALLOWED.
         */
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): VideoPermissions {
            val allow = userPresetData.data?.preset?.permissions?.produce?.video?.allow == true
            return VideoPermissions(if (allow) PermissionLevel.ALLOWED else PermissionLevel.NOT_ALLOWED)
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): VideoPermissions =
            VideoPermissions(PermissionLevel.valueOf(participantPreset.permissions.media.video.canProduce))
    }
}
