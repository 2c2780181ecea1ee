/*
 * Describes one participant by identity, profile fields, preset and resolved permissions. It is
 * built either from v1 user data plus a separate preset response, or from a user data wrapper that
 * carries both participant and preset. Both factories first build a PresetInfo and pass that same
 * object into the Permissions factory, so permissions are derived alongside the preset. Fields the
 * responses do not supply get fixed values: not hidden, not a recorder, not logged in, and no
 * email or scope.
 */
package app.model

import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper

internal class ParticipantInfo internal constructor(
    val id: String,
    val name: String,
    val email: String?,
    val picture: String?,
    val loggedIn: Boolean,
    val clientSpecificId: String,
    val organizationId: String,
    val scope: String?,
    private val hiddenParticipant: Boolean,
    private val isRecorder: Boolean,
    val presetInfo: PresetInfo,
    val permissions: Permissions
) {

    /**
     * permissions takes no part in equality or hashing, so two instances that differ only in
     * permissions compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParticipantInfo) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (picture != other.picture) return false
        if (loggedIn != other.loggedIn) return false
        if (clientSpecificId != other.clientSpecificId) return false
        if (organizationId != other.organizationId) return false
        if (scope != other.scope) return false
        if (hiddenParticipant != other.hiddenParticipant) return false
        if (isRecorder != other.isRecorder) return false
        if (presetInfo != other.presetInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (picture?.hashCode() ?: 0)
        result = 31 * result + loggedIn.hashCode()
        result = 31 * result + clientSpecificId.hashCode()
        result = 31 * result + organizationId.hashCode()
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + hiddenParticipant.hashCode()
        result = 31 * result + isRecorder.hashCode()
        result = 31 * result + presetInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParticipantInfo(id=$id, name=$name, email=$email, picture=$picture, loggedIn=$loggedIn, clientSpecificId=$clientSpecificId, organizationId=$organizationId, scope=$scope, hiddenParticipant=$hiddenParticipant, isRecorder=$isRecorder, presetInfo=$presetInfo)"
    }


    companion object {
        internal fun fromV1Data(
            userData: UserDataWrapperV1,
            userPresetData: UserPresetDataWrapper
        ): ParticipantInfo {
            // Built once and reused for Permissions below, so both read the same preset data.
            val p = PresetInfo.fromUserPreset(userPresetData)
            return ParticipantInfo(
                id = userData.user.id,
                name = userData.user.name ?: "",
                picture = userData.user.picture,
                clientSpecificId = userData.user.clientSpecificId,
                hiddenParticipant = false,
                isRecorder = false,
                loggedIn = false,
                email = null,
                scope = null,
                organizationId = userData.user.organizationId,
                presetInfo = p,
                permissions = Permissions.fromUserPreset(userPresetData, p)
            )
        }

        fun fromUserData(userData: UserDataWrapper): ParticipantInfo {
            // requireNotNull throws IllegalArgumentException when the wrapper has no data, before
            // any field is read.
            val data = requireNotNull(userData.data)
            val p = PresetInfo.fromUserPresetModel(data.preset)
            val participant = data.participant
            // Same defaults as the v1 factory, but permissions come from the participant preset
            // rather than the v1 preset wrapper.
            return ParticipantInfo(
                id = participant.id,
                name = participant.name ?: "",
                picture = participant.picture,
                clientSpecificId = participant.clientSpecificId,
                hiddenParticipant = false,
                isRecorder = false,
                loggedIn = false,
                email = null,
                scope = null,
                organizationId = participant.organizationId,
                presetInfo = p,
                permissions = Permissions.fromParticipantPreset(data.preset, p)
            )
        }
    }
}
