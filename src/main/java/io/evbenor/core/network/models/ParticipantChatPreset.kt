/*
 * Models which chat actions a participant may take, as kotlinx.serialization types: required
 * public and private presets plus optional channel and message rules, with snake_case JSON keys
 * mapped by SerialName.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing channel or message keys decode as null rather than failing, because both parameters
 * default to null.
 */
@Serializable
data class ParticipantChatPreset(
    @SerialName("public") val `public`: PublicChatPreset,
    @SerialName("private") val `private`: PrivateChatPreset,
    val channel: ChatChannelPreset? = null,
    val message: ChatMessagePreset? = null,
) {

    @Serializable
    data class ChatChannelPreset(
        @SerialName("can_create") val canCreate: ChannelPermission,
        @SerialName("can_delete") val canDelete: ChannelPermission,
        @SerialName("can_update") val canUpdate: ChannelPermission,
        @SerialName("can_read_all") val canReadAll: Boolean,
    ) {
        /**
         * With no SerialName on the constants, JSON must carry the exact upper-case names, such as
         * "PUBLIC".
         */
        @Serializable
        enum class ChannelPermission {
            NONE,
            PRIVATE,
            PUBLIC,
            ALL
        }
    }

    @Serializable
    data class ChatMessagePreset(
        @SerialName("can_delete") val canDelete: MessagePermission,
        @SerialName("can_edit") val canEdit: MessagePermission,
        @SerialName("delete_cutoff_time_seconds") val deleteCutoffTimeSeconds: Long,
        @SerialName("edit_cutoff_time_seconds") val editCutoffTimeSeconds: Long,
    ) {

        @Serializable
        enum class MessagePermission {
            NONE,
            SELF,
            ALL
        }
    }
}
