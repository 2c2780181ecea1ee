/*
 * Carries a participant's assorted permissions (display-name editing, hidden status, recorder role
 * and type, spotlight, and stage settings) and builds them from either a v1 permissions model or a
 * participant preset. Both factories delegate to V1PermissionsMapper or V2PresetMapper and return
 * their build result, so the mapping rules live in those classes. equals, hashCode and toString
 * cover all seven fields, and toMap writes enums by name.
 */
package app.model

import app.mapper.V1PermissionsMapper
import app.mapper.V2PresetMapper
import app.media.PermissionLevel
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetPermissionsModel

internal class MiscellaneousPermissions(
    val canEditDisplayName: Boolean,
    val isHiddenParticipant: Boolean,
    val isRecorder: Boolean,
    val recorderType: RecorderType,
    val canSpotLight: Boolean,
    val stageEnabled: Boolean,
    val stageAccess: PermissionLevel
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MiscellaneousPermissions) return false

        if (canEditDisplayName != other.canEditDisplayName) return false
        if (isHiddenParticipant != other.isHiddenParticipant) return false
        if (isRecorder != other.isRecorder) return false
        if (recorderType != other.recorderType) return false
        if (canSpotLight != other.canSpotLight) return false
        if (stageEnabled != other.stageEnabled) return false
        if (stageAccess != other.stageAccess) return false

        return true
    }

    /**
     * Combines with 31 over the same seven fields that equals compares, so equal instances produce
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = canEditDisplayName.hashCode()
        result = 31 * result + isHiddenParticipant.hashCode()
        result = 31 * result + isRecorder.hashCode()
        result = 31 * result + recorderType.hashCode()
        result = 31 * result + canSpotLight.hashCode()
        result = 31 * result + stageEnabled.hashCode()
        result = 31 * result + stageAccess.hashCode()
        return result
    }

    override fun toString(): String {
        return "MiscellaneousPermissions(canEditDisplayName=$canEditDisplayName, isHiddenParticipant=$isHiddenParticipant, isRecorder=$isRecorder, recorderType=$recorderType, canSpotLight=$canSpotLight, stageEnabled=$stageEnabled, stageAccess=$stageAccess)"
    }

    /**
     * recorderType and stageAccess are stored as their enum names, so the map holds only strings
     * and booleans.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            Pair(
                "canEditDisplayName", canEditDisplayName
            ),
            Pair(
                "isHiddenParticipant", isHiddenParticipant
            ),
            Pair(
                "isRecorder", isRecorder
            ),
            Pair(
                "recorderType", recorderType.name
            ),
            Pair(
                "canSpotLight", canSpotLight
            ),
            Pair(
                "stageEnabled", stageEnabled
            ),
            Pair(
                "stageAccess", stageAccess.name
            )
        )
    }

    companion object {
        /**
         * Unlike the v1 factories of the sibling permission classes, this takes the already
         * unwrapped permissions model, so unwrapping the preset wrapper and handling its nulls is
         * left to the caller.
         */
        fun fromV1Permissions(v1PresetPermissions: UserPresetPermissionsModel): MiscellaneousPermissions {
            return V1PermissionsMapper(v1PresetPermissions).build()
        }

        /**
         * A fresh mapper is created for each call, and its build result is returned unchanged.
         */
        fun fromParticipantPreset(v2Preset: ParticipantPreset): MiscellaneousPermissions {
            return V2PresetMapper(v2Preset).build()
        }
    }
}
