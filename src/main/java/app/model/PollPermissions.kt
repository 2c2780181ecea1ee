/*
 * Holds create, vote and view permissions for polls, built from a v1 user preset or a participant
 * preset and exported by toMap. The v1 path throws when the preset permissions are missing and
 * treats an absent polls section or flag as false. The participant path copies the three flags
 * directly. Equality and hashing use all three.
 */
package app.model

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

internal class PollPermissions(val canCreate: Boolean, val canVote: Boolean, val canView: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PollPermissions) return false

        if (canCreate != other.canCreate) return false
        if (canVote != other.canVote) return false
        if (canView != other.canView) return false

        return true
    }

    /**
     * mapOf keeps insertion order, so the map lists create, view and vote, which differs from the
     * constructor order of create, vote and view.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            Pair(
                "canCreate", canCreate
            ), Pair(
                "canView", canView
            ), Pair(
                "canVote", canVote
            )
        )
    }

    override fun hashCode(): Int {
        var result = canCreate.hashCode()
        result = 31 * result + canVote.hashCode()
        result = 31 * result + canView.hashCode()
        return result
    }

    override fun toString(): String {
        return "PollPermissions(canCreate=$canCreate, canVote=$canVote, canView=$canView)"
    }

    companion object {
        internal fun fromUserPreset(userPresetData: UserPresetDataWrapper): PollPermissions {
            val presetPermissions = userPresetData.data?.preset?.permissions
            if (presetPermissions == null) {
                throw IllegalArgumentException("not sufficient data to build polls permissions from v1 api")
            }
            // The arguments are positional in constructor order (create, vote, view), so
            // reordering them would swap permissions without any compile error.
            return PollPermissions(
                presetPermissions.polls?.canCreate ?: false,
                presetPermissions.polls?.canVote ?: false,
                presetPermissions.polls?.canView ?: false
            )
        }

        internal fun fromParticipantPreset(participantPreset: ParticipantPreset): PollPermissions {
            // Same positional order as above.
            return PollPermissions(
                participantPreset.permissions.polls.canCreate,
                participantPreset.permissions.polls.canVote,
                participantPreset.permissions.polls.canView,
            )
        }
    }
}
