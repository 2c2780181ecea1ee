/*
 * Decodes the preset block of the v2 participant details with kotlinx.serialization. The top-level
 * name and ui may be missing, but a payload without config or permissions fails to decode. The
 * nested classes hold the permissions grouped by area, with snake_case JSON keys mapped onto
 * camelCase properties.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Preset of the v2 participant details. config and permissions are required; the flags inside
 * permissions default to false when absent.
 */
@Serializable
data class ParticipantPreset(
    val name: String? = null,
    val config: ParticipantPresetConfig,
    val permissions: Permissions,
    val ui: UserPresetUI? = null,
) {
    /**
     * media, plugins and polls have no default and must be present. recorderType falls back to the
     * string NONE, and stageAccess and waitingRoomType fall back to null. The JSON keys
     * can_allow_participant_audio and can_allow_participant_video fill canDisableParticipantAudio
     * and canDisableParticipantVideo.
     */
    @Serializable
    data class Permissions(
        val media: ParticipantMediaPreset,
        val plugins: Plugins,
        val polls: Polls,
        val chat: ParticipantChatPreset? = null,
        @SerialName("can_livestream") val canLiveStream: Boolean = false,
        @SerialName("can_edit_display_name") val canEditDisplayName: Boolean = false,
        @SerialName("hidden_participant") val hiddenParticipant: Boolean = false,
        @SerialName("is_recorder") val isRecorder: Boolean = false,
        @SerialName("recorder_type") val recorderType: String = "NONE",
        @SerialName("can_spotlight") val canSpotlight: Boolean = false,
        @SerialName("stage_enabled") val stageEnabled: Boolean = false,
        @SerialName("stage_access") val stageAccess: String? = null,
        @SerialName("waiting_room_type") val waitingRoomType: WaitingRoomType? = null,
        @SerialName("kick_participant") val kickParticipant: Boolean = false,
        @SerialName("pin_participant") val pinParticipant: Boolean = false,
        @SerialName("can_allow_participant_audio") val canDisableParticipantAudio: Boolean = false,
        @SerialName("can_allow_participant_video") val canDisableParticipantVideo: Boolean = false,
        @SerialName("accept_waiting_requests") val acceptWaitingRequests: Boolean = false,
        @SerialName("accept_present_requests") val acceptPresentRequests: Boolean = false,
    )

    /**
     * config maps a plugin key to its PluginConfig; a missing map decodes as empty, not null.
     */
    @Serializable
    data class Plugins(
        @SerialName("can_close") val canClose: Boolean = false,
        @SerialName("can_start") val canStart: Boolean = false,
        val config: Map<String, PluginConfig> = emptyMap(),
    )

    /**
     * Each poll right is false unless the JSON sets it.
     */
    @Serializable
    data class Polls(
        @SerialName("can_create") val canCreate: Boolean = false,
        @SerialName("can_vote") val canVote: Boolean = false,
        @SerialName("can_view") val canView: Boolean = false,
    )
}
