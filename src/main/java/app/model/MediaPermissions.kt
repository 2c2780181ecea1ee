/*
 * Bundles a participant's video, audio and screenshare permission levels, built from either a v1
 * user preset or a participant preset. The v1 path reads boolean produce flags: true maps to
 * ALLOWED, and anything else, including null, maps to NOT_ALLOWED. The participant preset path
 * converts strings with PermissionLevel.valueOf. toMap gives enum names for audio and screenshare
 * and the video key for video.
 */
package app.model

import app.media.PermissionLevel
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

internal class MediaPermissions(
    val video: VideoPermissions,
    val audioPermission: PermissionLevel,
    val screenshare: PermissionLevel,

    ) {
    /**
     * Evaluated once at construction and only true for ALLOWED, so every other level gives false;
     * these two flags are left out of equals because they follow from compared fields.
     */
    val videoAllowed = video.permission == PermissionLevel.ALLOWED
    val audioAllowed = audioPermission == PermissionLevel.ALLOWED

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaPermissions) return false

        if (video != other.video) return false
        if (audioPermission != other.audioPermission) return false
        if (screenshare != other.screenshare) return false

        return true
    }

    fun toMap(): Map<String, Any?> {
        return mapOf(
            Pair(
                "audio", audioPermission.name
            ),
            Pair(
                "video", video.key(),
            ),
            Pair(
                "screenshare", screenshare.name
            )
        )
    }

    override fun hashCode(): Int {
        var result = video.hashCode()
        result = 31 * result + audioPermission.hashCode()
        result = 31 * result + screenshare.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaPermissions(video=$video, audioPermission=$audioPermission, screenshare=$screenshare)"
    }


    companion object {
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): MediaPermissions {
            // A null at data, preset or permissions reaches the throw below, so callers must pass
            // a fully populated wrapper.
            val presetPermissions = userPresetData.data?.preset?.permissions
            if (presetPermissions == null) {
                throw IllegalArgumentException("not sufficient data to build media permissions from v1 api")
            }

            // For example, a null produce block, a null audio or false all give NOT_ALLOWED, since
            // only an exact true passes the check.
            val audio =
                if (presetPermissions.produce?.audio == true) PermissionLevel.ALLOWED else PermissionLevel.NOT_ALLOWED

            val screenshare =
                if (presetPermissions.produce?.screenshare?.allow == true) PermissionLevel.ALLOWED else PermissionLevel.NOT_ALLOWED

            return MediaPermissions(
                VideoPermissions.fromUserPreset(userPresetData),
                audioPermission = audio,
                screenshare = screenshare
            )
        }

        /**
         * valueOf throws IllegalArgumentException when a canProduce string does not exactly match
         * a PermissionLevel constant name, including differences in case.
         */
        fun fromParticipantPreset(participantPreset: ParticipantPreset): MediaPermissions {
            return MediaPermissions(
                VideoPermissions.fromParticipantPreset(participantPreset),
                PermissionLevel.valueOf(
                    participantPreset.permissions.media.audio.canProduce
                ),
                PermissionLevel.valueOf(
                    participantPreset.permissions.media.screenshare.canProduce
                )
            )
        }
    }
}
