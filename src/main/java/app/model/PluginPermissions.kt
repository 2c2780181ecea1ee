/*
 * Holds whether a participant may close plugins, launch them and edit their access lists, plus
 * per-plugin config keyed by string. Values come from either a v1 user preset or a participant
 * preset. The v1 path defaults each flag to false when plugins is missing and leaves config empty.
 * The participant path copies canClose, canStart and config but always sets canEditAcl to false.
 * In both paths, canLaunch is filled from the preset's canStart field.
 */
package app.model

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PluginConfig
import io.evbenor.core.network.models.UserPresetDataWrapper

internal class PluginPermissions(
    val canClose: Boolean,
    val canLaunch: Boolean,
    val canEditAcl: Boolean,
    val config: Map<String, PluginConfig>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginPermissions) return false

        if (canClose != other.canClose) return false
        if (canLaunch != other.canLaunch) return false
        if (canEditAcl != other.canEditAcl) return false
        if (config != other.config) return false

        return true
    }

    /**
     * Only canClose and canLaunch are exported, and canEditAcl and config are left out of the map.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            Pair(
                "canClose", canClose
            ), Pair(
                "canLaunch", canLaunch
            ),
        )
    }

    override fun hashCode(): Int {
        var result = canClose.hashCode()
        result = 31 * result + canLaunch.hashCode()
        result = 31 * result + canEditAcl.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "PluginPermissions(canClose=$canClose, canLaunch=$canLaunch, canEditAcl=$canEditAcl, config=$config)"
    }

    companion object {
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): PluginPermissions {
            val presetPermissions = userPresetData.data?.preset?.permissions
            // Throws only when data, preset or permissions is null; present permissions with a
            // null plugins section instead yield all three flags false.
            if (presetPermissions == null) {
                throw IllegalArgumentException("not sufficient data to build plugins permissions from v1 api")
            }
            return PluginPermissions(
                presetPermissions.plugins?.canClose ?: false,
                presetPermissions.plugins?.canStart ?: false,
                presetPermissions.plugins?.canEditAcl ?: false,
                mapOf()
            )
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): PluginPermissions {
            // canEditAcl is set to false whatever the preset holds.
            return PluginPermissions(
                participantPreset.permissions.plugins.canClose,
                participantPreset.permissions.plugins.canStart,
                canEditAcl = false,
                participantPreset.permissions.plugins.config
            )
        }
    }

}
