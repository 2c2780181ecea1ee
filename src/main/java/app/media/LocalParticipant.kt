/*
 * A participant subclass that passes every constructor argument straight to its joined-participant
 * base class, so an instance carries the same identity, flags, preset, controllers and permissions
 * as the base values it was given. The companion factory turns an existing joined participant into
 * one of these by copying each field across.
 */
package app.media

import app.controllers.ParticipantController
import app.model.Permissions
import chat2.ParticipantFlags
import host.HostController

open class LocalParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val customParticipantId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    participantController: ParticipantController,
    private val _hostController: HostController,
    private val _selfPermissions: Permissions
) : DyteJoinedMeetingParticipant(
    id = id,
    userId = userId,
    name = name,
    picture = picture,
    isHost = isHost,
    customParticipantId = customParticipantId,
    flags = flags,
    presetName = presetName,
    participantController = participantController,
    hostController = _hostController,
    selfPermissions = _selfPermissions
) {
    companion object {
        /**
         * Arguments are passed by position, so their order must match the constructor's parameter
         * list. The name is read once here, so a later rename of the source participant does not
         * reach the copy.
         */
        fun fromParticipant(participant: DyteJoinedMeetingParticipant): LocalParticipant {
            val localParticipant = LocalParticipant(
                participant.id,
                participant.userId,
                participant.name,
                participant.picture,
                participant.isHost,
                participant.customParticipantId,
                participant.flags,
                participant.presetName,
                participant.participantController,
                participant.hostController,
                participant.selfPermissions
            )
            // The constructor does not take pinnedVideo, so it is set afterwards. Without this
            // line the copy would lose the source's pin state.
            localParticipant.pinnedVideo = participant.pinnedVideo
            return localParticipant
        }
    }
}
