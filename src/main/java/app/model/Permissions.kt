/*
 * Gathers the permissions of self into one object, built by either companion factory. The media,
 * poll, plugin, miscellaneous and livestream sections come ready-made from a PresetInfo, while the
 * chat and host rights are read from the raw preset here. Only chat and host are public; the rest
 * stay internal to the module. waitlistPermission, stage and stageAdmin are built anew on each
 * read from the host and miscellaneous sections. toMap nests each section's own map for the
 * bridge.
 */
package app.model

import app.media.PermissionLevel
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Everything the preset of self allows, section by section, from either preset format.
 */
class Permissions internal constructor(
    internal val media: MediaPermissions,
    internal val polls: PollPermissions,
    internal val plugins: PluginPermissions,
    internal val miscellaneous: MiscellaneousPermissions,
    internal val liveStream: LiveStreamPermissions,
    val chat: ChatPermissions,
    val host: HostPermissions,
) {
    /**
     * canSend covers public text messages, canShareFiles public files and images.
     */
    data class ChatPermissions(val canSend: Boolean, val canShareFiles: Boolean) {

        /**
         * Returns a new mutable HashMap on each call, so a caller may add keys without touching
         * this object.
         */
        fun toMap(): MutableMap<String, Any?> = hashMapOf("canSend" to canSend, "canShareFiles" to canShareFiles)
    }

    /**
     * What self may do to other peers.
     */
    data class HostPermissions(
        val canKick: Boolean,
        val canPin: Boolean,
        val canDisableAudio: Boolean,
        val canDisableVideo: Boolean,
        val canAcceptWaitingRequests: Boolean,
        val canAcceptStageRequests: Boolean = false,
    ) {
        /**
         * canAcceptStageRequests is left out of the map; it reaches callers only through stage and
         * stageAdmin.
         */
        fun toMap(): Map<String, Any?> = mapOf(
            "canKick" to canKick,
            "canPin" to canPin,
            "canDisableAudio" to canDisableAudio,
            "canDisableVideo" to canDisableVideo,
            "canAcceptWaitingRequests" to canAcceptWaitingRequests,
        )
    }

    data class WaitlistPermission(val isAllowed: Boolean)

    /**
     * A new wrapper on each read, mirroring host.canAcceptWaitingRequests.
     */
    val waitlistPermission: WaitlistPermission
        get() = WaitlistPermission(host.canAcceptWaitingRequests)

    /** Stage rights of self: whether the stage is on, its access level, and the right to manage it. */
    internal class StagePermission(val isEnabled: Boolean, private val level: PermissionLevel, val isGranted: Boolean) {
        fun getLevel(): PermissionLevel = level
    }

    internal class StageAdminPermission(private val granted: Boolean) {
        fun canManage(): Boolean = granted
    }

    /**
     * isGranted reuses host.canAcceptStageRequests, the same flag stageAdmin reports, so the two
     * always agree.
     */
    internal val stage: StagePermission
        get() = StagePermission(miscellaneous.stageEnabled, miscellaneous.stageAccess, host.canAcceptStageRequests)
    internal val stageAdmin: StageAdminPermission
        get() = StageAdminPermission(host.canAcceptStageRequests)

    /**
     * The keys are fixed section names and each value is that section's own toMap, so the result
     * is a two-level map.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "media" to media.toMap(),
        "polls" to polls.toMap(),
        "plugins" to plugins.toMap(),
        "miscellaneous" to miscellaneous.toMap(),
        "liveStream" to liveStream.toMap(),
        "chat" to chat.toMap(),
        "host" to host.toMap(),
    )

    companion object {
        /**
         * Throws IllegalArgumentException when the v1 reply has no preset or no permissions.
         */
        internal fun fromUserPreset(userPresetData: UserPresetDataWrapper, presetInfo: PresetInfo): Permissions {
            // requireNotNull throws when data, preset or permissions is null. Every other v1 field
            // is optional and compared with == true, so a null flag reads as false.
            val permissions = requireNotNull(userPresetData.data?.preset?.permissions)
            // Chat rights come from the public chat block only. When chat or its public props are
            // missing, both chat flags are false.
            val public = permissions.chat?.chatPublicProps
            // Both chat rights also need the general send flag. For example, canSend true, text
            // true and files null give canSend true and canShareFiles false.
            return Permissions(
                presetInfo.mediaPermissions,
                presetInfo.pollPermissions,
                presetInfo.pluginPermissions,
                presetInfo.miscellaneousPermissions,
                presetInfo.liveStreamPermissions,
                ChatPermissions(
                    canSend = public?.canSend == true && public.text == true,
                    canShareFiles = public?.canSend == true && public.files == true,
                ),
                HostPermissions(
                    canKick = permissions.kickParticipant == true,
                    canPin = permissions.pinParticipant == true,
                    canDisableAudio = permissions.canDisableParticipantAudio == true,
                    canDisableVideo = permissions.canDisableParticipantVideo == true,
                    canAcceptWaitingRequests = permissions.acceptWaitingRequests == true,
                    canAcceptStageRequests = permissions.acceptPresentRequests == true,
                ),
            )
        }

        // Cannot throw on a missing block the way fromUserPreset can, since the v2 preset's
        // permissions are non-null.
        internal fun fromParticipantPreset(preset: ParticipantPreset, presetInfo: PresetInfo): Permissions {
            val permissions = preset.permissions
            // Here only the chat and public blocks may be missing. Once canSend is true, text and
            // files are used as they stand, and the host flags are copied directly.
            val public = permissions.chat?.public
            return Permissions(
                presetInfo.mediaPermissions,
                presetInfo.pollPermissions,
                presetInfo.pluginPermissions,
                presetInfo.miscellaneousPermissions,
                presetInfo.liveStreamPermissions,
                ChatPermissions(
                    canSend = public?.canSend == true && public.text,
                    canShareFiles = public?.canSend == true && public.files,
                ),
                HostPermissions(
                    canKick = permissions.kickParticipant,
                    canPin = permissions.pinParticipant,
                    canDisableAudio = permissions.canDisableParticipantAudio,
                    canDisableVideo = permissions.canDisableParticipantVideo,
                    canAcceptWaitingRequests = permissions.acceptWaitingRequests,
                    canAcceptStageRequests = permissions.acceptPresentRequests,
                ),
            )
        }
    }
}
