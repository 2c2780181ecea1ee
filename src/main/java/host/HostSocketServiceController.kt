package host

import dyte.core.ErrorCode
import dyte.core.Result
import dyte.core.MeetingError
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForPeerResponse
import media2.MediaKind
import observability.DyteLogger
import permissions.SelfHostPermissions
import ma.RoomSocketHandler
import app.controllers.RoomSession
import app.socket.MediaConstants.MediaRequestType
import app.socket.MediaRoomClient

/**
 * HostSocketServiceController - Implementation of HostController
 *
 * Handles socket operations for the host including muting participants,
 * pinning peers, and kicking participants.
 *
 * @param selfHostPermissions Host permissions for the local user
 * @param socketService Socket client for media room communication
 */
class HostSocketServiceController(
    private val selfHostPermissions: SelfHostPermissions,
    private val socketService: MediaRoomClient,
    private val mediaRoomController: RoomSession,
    private val roomSocketHandler: RoomSocketHandler,
) : HostController {

    private val logger = DyteLogger

    /**
     * Host control for all participants.
     */
    private suspend fun hostControlForAll(kind: MediaKind): Boolean {
        // kind decides which single flag is set below; any kind other than Audio or Video sends a
        // request with every flag false. Screen share is never requested.
        logger.info("DyteHost::hostControlForAll::kind::${kind.name}")

        try {
            // For audio: true if Audio kind, false otherwise
            // For video: true if Video kind, false otherwise
            val audio = kind == MediaKind.AUDIO
            val video = kind == MediaKind.VIDEO

            val hostControlRequest = HostMediaControlForAllPeerRequest(
                audio = audio,
                video = video,
                screen_share = false
            )

            // Protobuf encode
            val requestBytes = HostMediaControlForAllPeerRequest.ADAPTER.encode(hostControlRequest)

            // Send request and wait for response
            val responseBytes = socketService.requestResponse(
                MediaRequestType.HOST_CONTROL_ALL_PEERS.code,
                requestBytes
            )

            // A null reply counts as failure. Otherwise only a status exactly equal to "success"
            // counts as success, so any other status, including different casing, is failure.
            return if (responseBytes != null) {
                val response = HostMediaControlForAllPeerResponse.ADAPTER.decode(responseBytes)
                response.status == "success"
            } else {
                false
            }
        } catch (e: Exception) {
            // Every exception, including a decode failure, becomes false, so callers see only a
            // failure code and the cause stays in this log.
            logger.errorWithException("HostSocketService::host_control_for_all_failed::", e)
            return false
        }
    }

    /**
     * Host control for a specific participant.
     */
    private suspend fun hostControlForPeer(participantId: String, kind: MediaKind): Boolean {
        // Same rules as hostControlForAll, but the request also carries participantId.
        logger.info("DyteHost::hostControlForPeer::kind::${kind.name}::$participantId")

        try {
            // For audio: true if Audio kind, false otherwise
            // For video: true if Video kind, false otherwise
            val audio = kind == MediaKind.AUDIO
            val video = kind == MediaKind.VIDEO

            val hostControlRequest = HostMediaControlForPeerRequest(
                participant_id = participantId,
                audio = audio,
                video = video,
                screenShare = false
            )

            // Protobuf encode
            val requestBytes = HostMediaControlForPeerRequest.ADAPTER.encode(hostControlRequest)

            // Send request and wait for response
            val responseBytes = socketService.requestResponse(
                MediaRequestType.HOST_CONTROL_PEER.code,
                requestBytes
            )

            // A null reply or any status other than exactly "success" is reported as failure.
            return if (responseBytes != null) {
                val response = HostMediaControlForPeerResponse.ADAPTER.decode(responseBytes)
                response.status == "success"
            } else {
                false
            }
        } catch (e: Exception) {
            logger.errorWithException("HostSocketService::host_control_for_peer_failed::", e)
            return false
        }
    }

    /**
     * Pin a peer globally. An empty id unpins.
     */
    private suspend fun pinPeerInternal(participantId: String = ""): Boolean {
        // With the default empty id the same request unpins, which is how unpinPeer calls it.
        try {
            // Protobuf based request
            val pinPeerRequest = GlobalPeerPinningRequest(participantId)

            // Protobuf encode
            val requestBytes = GlobalPeerPinningRequest.ADAPTER.encode(pinPeerRequest)

            // Send request; no response is read
            socketService.requestResponse(
                MediaRequestType.GLOBAL_PIN_PEER.code,
                requestBytes
            )

            // True means only that sending did not throw. No reply is read, so the server's
            // outcome is never checked here.
            return true
        } catch (e: Exception) {
            logger.errorWithException("HostSocketService::pin_peer_failed::", e)
            return false
        }
    }

    /**
     * Kick a specific peer from the room.
     */
    override suspend fun kickPeer(participantId: String): Result<Unit, MeetingError> {
        logger.info("DyteParticipant::kickPeer::$participantId")

        try {
            // The media room check comes first; if it fails, the room socket is never asked to
            // kick.
            val hasPermission = mediaRoomController.hasPermissionFor(participantId)
            if (!hasPermission) {
                logger.warn("HostController::kickPeer::failed to kick peer $participantId from media room")
                return Result.Failure(MeetingError(ErrorCode.Kick_Peer, "failed to kick peer $participantId"))
            }

            // Then kick via the room socket; its result is not checked
            roomSocketHandler.kickPeer(participantId)
            // Success is reported whenever the room socket call returns without throwing.
            return Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorWithException("DyteParticipant::kickPeer::failed", e)
            return Result.Failure(MeetingError(ErrorCode.Kick_Peer, "DyteParticipant::kick_peer_failed::${e.message}"))
        }
    }

    /**
     * Kick all participants from the room.
     */
    override suspend fun kickAll(): Result<Unit, MeetingError> {
        logger.info("DyteParticipants::kickAll")

        // Runs outside the try, so an exception from this check is not turned into a Failure. The
        // local host permission is checked before the media room one.
        if (!selfHostPermissions.canKickAll()) {
            logger.warn("HostController::kickAll::self not permitted")
            return Result.Failure(MeetingError(ErrorCode.Kick_All, "Unauthorized: User does not have permission to kick peers."))
        }

        try {
            // Both checks must pass before any kick is sent.
            val hasPermission = mediaRoomController.hasPermission()
            if (!hasPermission) {
                logger.warn("HostController::kickAll::failed to kick all from media room")
                return Result.Failure(MeetingError(ErrorCode.Kick_All, "failed to kick all participants"))
            }

            // Then kick all via the room socket; its result is not checked
            roomSocketHandler.kickAll()
            // Success here means only that kickAll on the room socket returned without throwing.
            return Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorWithException("DyteParticipants::kickAll::failed", e)
            return Result.Failure(MeetingError(ErrorCode.Kick_All, "DyteParticipants::kick_all_failed:${e.message}"))
        }
    }

    /**
     * Mute video for a specific participant.
     */
    override suspend fun muteVideo(participantId: String): Result<Unit, MeetingError> {
        logger.info("DyteHost::muteVideo::$participantId")

        return if (hostControlForPeer(participantId, MediaKind.VIDEO)) {
            Result.Success(Unit)
        } else {
            // The Failure has no message; the cause is only in the log written by
            // hostControlForPeer.
            Result.Failure(MeetingError(ErrorCode.Mute_Video))
        }
    }

    /**
     * Pin a peer globally.
     */
    override suspend fun pinPeer(participantId: String): Result<Unit, MeetingError> {
        logger.info("DyteHost::pinPeer::$participantId")

        return if (pinPeerInternal(participantId)) {
            Result.Success(Unit)
        } else {
            Result.Failure(MeetingError(ErrorCode.Pin_Peer))
        }
    }

    /**
     * Mute audio for a specific participant.
     */
    override suspend fun muteAudio(participantId: String): Result<Unit, MeetingError> {
        logger.info("DyteHost::muteAudio::$participantId")

        return if (hostControlForPeer(participantId, MediaKind.AUDIO)) {
            Result.Success(Unit)
        } else {
            Result.Failure(MeetingError(ErrorCode.Mute_Audio))
        }
    }

    /**
     * Mute audio for all participants.
     */
    override suspend fun muteAllAudio(muted: Boolean?): Result<Unit, MeetingError> {
        logger.info("DyteHost::muteAllAudio::")

        // The muted argument does not reach the request; the request sent is the same for every
        // value.
        return if (hostControlForAll(MediaKind.AUDIO)) {
            Result.Success(Unit)
        } else {
            Result.Failure(MeetingError(ErrorCode.Mute_All_Audio))
        }
    }

    /**
     * Mute video for all participants.
     */
    override suspend fun muteAllVideo(): Result<Unit, MeetingError> {
        logger.info("DyteHost::muteAllVideo::")

        return if (hostControlForAll(MediaKind.VIDEO)) {
            Result.Success(Unit)
        } else {
            Result.Failure(MeetingError(ErrorCode.Mute_All_Video))
        }
    }

    /**
     * Unpin the currently pinned peer.
     */
    override suspend fun unpinPeer(): Result<Unit, MeetingError> {
        logger.info("DyteHost::unpinPeer::")

        // No id is passed, so the empty default is sent, which clears the global pin.
        return if (pinPeerInternal()) {
            Result.Success(Unit)
        } else {
            Result.Failure(MeetingError(ErrorCode.Unpin_Peer))
        }
    }
}
