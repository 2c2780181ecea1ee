/*
 * Holds whether a participant may livestream, and builds that flag from either kind of preset. The
 * v1 user preset path always yields false, while the participant preset path copies its
 * canLiveStream flag. toMap exposes the flag under the key "canLivestream", and equality and
 * hashing depend only on that flag.
 */
package app.model

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

internal class LiveStreamPermissions(val canLivestream: Boolean) {
    fun toMap(): Map<String, Any?> {
        return mapOf(
            Pair(
                "canLivestream", canLivestream
            )
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStreamPermissions) return false

        if (canLivestream != other.canLivestream) return false

        return true
    }

    override fun hashCode(): Int {
        return canLivestream.hashCode()
    }

    override fun toString(): String {
        // The text spells the flag canLiveStream, while the toMap key is canLivestream, so log
        // output and map keys differ in case.
        return "LiveStreamPermissions(canLiveStream=$canLivestream)"
    }


    companion object {
        /**
         * The wrapper argument is never read.
         */
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): LiveStreamPermissions {
            // v1 presets never grant livestreaming
            return LiveStreamPermissions(false)
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): LiveStreamPermissions {
            return LiveStreamPermissions(participantPreset.permissions.canLiveStream)
        }
    }

}
