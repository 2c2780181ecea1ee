/*
 * Describes a user preset's permissions as read from or written to JSON with
 * kotlinx.serialization. Most keys are snake_case names mapped through @SerialName. The keys
 * plugins, polls, produce, chat and reactions have no @SerialName, so their property names are the
 * JSON keys. Nested permission groups are held as their own serializable types, and data class
 * equality compares every field.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but waitingRoomType defaults to null, so an absent key decodes as null rather than
 * failing. A payload without waiting_room_type makes decoding throw. Fields still at their null
 * default are left out of the output only when the Json instance has encodeDefaults off.
 */
@Serializable
data class UserPresetPermissionsModel(
    @SerialName("view_type")
    val viewType: String? = null,
    @SerialName("accept_waiting_requests")
    val acceptWaitingRequests: Boolean? = null,
    @SerialName("request_produce")
    val requestProduce: Boolean? = null,
    @SerialName("can_allow_participant_screensharing")
    val canAllowParticipantScreensharing: Boolean? = null,
    @SerialName("can_allow_participant_audio")
    val canDisableParticipantAudio: Boolean? = null,
    @SerialName("can_allow_participant_video")
    val canDisableParticipantVideo: Boolean? = null,
    @SerialName("request_kick_participant")
    val requestKickParticipant: Boolean? = null,
    @SerialName("kick_participant")
    val kickParticipant: Boolean? = null,
    @SerialName("pin_participant")
    val pinParticipant: Boolean? = null,
    @SerialName("can_record")
    val canRecord: Boolean? = null,
    @SerialName("waiting_room_type")
    val waitingRoomType: WaitingRoomType,
    val plugins: UserPresetPluginPermissions? = null,
    val polls: UserPresetPollsPermissions? = null,
    val produce: UserPresetProducePermissions? = null,
    val chat: UserPresetChatPermissionProps? = null,
    val reactions: Boolean? = null,
    @SerialName("hidden_participant")
    val hiddenParticipant: Boolean? = null,
    @SerialName("show_participant_list")
    val showParticipantList: Boolean? = null,
    @SerialName("can_change_participant_role")
    val canChangeParticipantRole: Boolean? = null,
    @SerialName("can_change_theme")
    val canChangeTheme: Boolean? = null,
    @SerialName("can_present")
    val canPresent: Boolean? = null,
    @SerialName("accept_present_requests")
    val acceptPresentRequests: Boolean? = null,
    @SerialName("can_edit_display_name")
    val canEditDisplayName: Boolean? = null,
    @SerialName("is_recorder")
    val isRecorder: Boolean? = null,
    @SerialName("can_spotlight")
    val canSpotLight: Boolean? = null
)
