/*
 * Extends MeetingParticipant with the media tracks held for a joined participant and with host
 * actions aimed at that participant. Each action launches a coroutine on scope and checks the
 * matching flag in selfPermissions.host inside it. If the flag allows it, the action passes this
 * participant's id to hostController. Otherwise it returns without any signal. The view getters
 * ask participantController for views of this participant.
 */
package app.media

import app.controllers.ParticipantController
import app.model.Permissions
import chat2.MeetingParticipant
import chat2.ParticipantFlags
import host.HostController
import kotlinx.coroutines.launch
import com.shepeliev.webrtckmp.MediaStreamTrack

open class DyteJoinedMeetingParticipant(
    override val id: String,
    override val userId: String,
    override val name: String,
    override val picture: String?,
    override val isHost: Boolean,
    open val customParticipantId: String?,
    override val flags: ParticipantFlags,
    open val presetName: String,
    participantController: ParticipantController,
    val hostController: HostController,
    val selfPermissions: Permissions
) : MeetingParticipant(id, userId, name, picture, isHost, customParticipantId, flags, presetName, participantController) {

    var pinnedAudio: MediaStreamTrack? = null
    var pinnedVideo: MediaStreamTrack? = null

    /**
     * The camera and screen-share tracks consumed for this participant; null while none runs.
     */
    var videoTrack: com.shepeliev.webrtckmp.VideoStreamTrack? = null
    var screenShareTrack: com.shepeliev.webrtckmp.VideoStreamTrack? = null

    val pinnedVideoState get() = pinnedVideo

    val participantSnapshot get() = participantController.getScreenShareView(this)

    open val participantDetails get() = participantController.getVideoView(this)

    open fun kick() {
        scope.launch {
            // The permission check runs inside the coroutine, so the caller gets no result and a
            // denied kick is silently dropped.
            if (!selfPermissions.host.canKick) return@launch
            hostController.kickPeer(id)
        }
    }

    open fun pin() {
        scope.launch {
            if (!selfPermissions.host.canPin) return@launch
            hostController.pinPeer(id)
        }
    }

    open fun unpin() {
        scope.launch {
            if (!selfPermissions.host.canPin) return@launch
            // unpinPeer is called without an id, so the call is the same whichever participant
            // invokes it, though it is still gated by canPin like pin.
            hostController.unpinPeer()
        }
    }

    open fun disableAudio() {
        scope.launch {
            if (!selfPermissions.host.canDisableAudio) return@launch
            hostController.muteAudio(id)
        }
    }

    open fun disableVideo() {
        scope.launch {
            if (!selfPermissions.host.canDisableVideo) return@launch
            hostController.muteVideo(id)
        }
    }
}
