/*
 * Carries out host moderation actions over the room node socket: kicking one or all peers, muting
 * audio or video, and pinning or unpinning a peer. Each public method builds a JSON body or passes
 * null, calls sendRequest, and passes the reply through mapResult, which discards the returned
 * string and keeps only success or a per-action MeetingError. Only kickAll checks a permission
 * locally before sending. Only the two kick methods catch exceptions; the mute and pin methods let
 * them reach the caller.
 */
package host

import permissions.SelfHostPermissions
import dyte.core.ErrorCode
import dyte.core.Result
import dyte.core.MeetingError
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import observability.DyteLogger
import signaling.ApiMethod
import socket.RoomNodeSocket

/**
 * Holds no state of its own beyond the permission source and the socket it is given.
 */
internal class HostRoomNodeController(
    private val selfHostPermissions: SelfHostPermissions,
    private val socketController: RoomNodeSocket,
) : HostController {

    // Drops the socket payload and swaps any failure for the given error.
    private fun mapResult(
        result: Result<String, MeetingError>,
        errorCode: MeetingError
    ): Result<Unit, MeetingError> {
        // For example, a Failure carrying the socket's own error becomes
        // Failure(MeetingError(ErrorCode.Kick_Peer)) in kickPeer, so the socket's original error
        // is not passed on.
        return when (result) {
            is Result.Success -> Result.Success(Unit)
            is Result.Failure -> Result.Failure(errorCode)
        }
    }

    override suspend fun kickPeer(peerId: String): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteParticipant::kickPeer::$peerId")
        try {
            // The peer id goes in the "id" field. No local permission check is made here, unlike
            // kickAll, so any refusal must come back from the room node as a Failure.
            val result = socketController.sendRequest(ApiMethod.KICK_PEER, buildJsonObject {
                put("id", peerId)
            })

            val mappedResult = mapResult(result, MeetingError(ErrorCode.Kick_Peer))

            return when (mappedResult) {
                is Result.Success -> {
                    // The room node then tells every peer that this one left. On failure or an
                    // exception, the local roster stays as it was.
                    Result.Success(Unit)
                }

                is Result.Failure -> {
                    mappedResult
                }
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException(
                "DyteParticipant::kickPeer::failed", e
            )
            // An exception from sendRequest becomes a Kick_Peer failure whose message carries the
            // exception text, so callers get a Result rather than a throw.
            return Result.Failure(
                MeetingError(ErrorCode.Kick_Peer, "DyteParticipant::kick_peer_failed::${e.message}")
            )
        }
    }

    override suspend fun kickAll(): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteParticipants::kickAll")

        // Without kick permission nothing is sent, and an "Unauthorized" Kick_All failure is
        // returned at once.
        if (selfHostPermissions.canKickPeers()) {
            try {
                val result = socketController.sendRequest(ApiMethod.KICK_ALL, null)
                val mappedResult = mapResult(result, MeetingError(ErrorCode.Kick_All))

                return when (mappedResult) {
                    is Result.Success -> {
                        // The peers leave through the room node's pushes once it accepts the
                        // request, so a rejected kick-all leaves the roster untouched.
                        Result.Success(Unit)
                    }

                    is Result.Failure -> {
                        mappedResult
                    }
                }
            } catch (e: Exception) {
                DyteLogger.errorWithException(
                    "DyteParticipant::kickAll::failed", e
                )
                return Result.Failure(
                    MeetingError(
                        ErrorCode.Kick_All, "DyteParticipants::kick_all_failed:${e.message}"
                    )
                )
            }
        } else {
            DyteLogger.error("HostController::kickAll::self not permitted")
            return Result.Failure(
                MeetingError(
                    ErrorCode.Kick_All,
                    "Unauthorized: User does not have permission to kick peers."
                )
            )
        }
    }

    override suspend fun muteVideo(peerId: String): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::muteVideo::$peerId")
        // This call is not wrapped in try, so an exception from sendRequest reaches the caller
        // instead of becoming a Mute_Video failure.
        val result = socketController.sendRequest(ApiMethod.MUTE_PEER_VIDEO, buildJsonObject {
            put("id", peerId)
        })
        return mapResult(result, MeetingError(ErrorCode.Mute_Video))
    }

    override suspend fun pinPeer(peerId: String): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::pinPeer::$peerId")
        // Pin and unpin use the same PIN_PARTICIPANT method. Only the "id" value differs, and
        // failures map to Pin_Peer here and to Unpin_Peer in unpinPeer.
        val result = socketController.sendRequest(ApiMethod.PIN_PARTICIPANT, buildJsonObject {
            put("id", peerId)
        })
        return mapResult(result, MeetingError(ErrorCode.Pin_Peer))
    }

    override suspend fun muteAudio(peerId: String): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::muteAudio::$peerId")

        val result = socketController.sendRequest(ApiMethod.MUTE_PEER_AUDIO, buildJsonObject {
            put("id", peerId)
        })

        return mapResult(result, MeetingError(ErrorCode.Mute_Audio))
    }

    override suspend fun muteAllAudio(allowUnMute: Boolean?): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::muteAllAudio::")

        val result = socketController.sendRequest(ApiMethod.MUTE_ALL_AUDIO, buildJsonObject {
            // allowUnMute may be null. Putting a null Boolean writes a JSON null for the field
            // rather than omitting it.
            put("allowUnMute", allowUnMute)
        })

        return mapResult(result, MeetingError(ErrorCode.Mute_All_Audio))
    }

    override suspend fun muteAllVideo(): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::muteAllVideo::")
        // Muting all video takes no parameters, so the request is sent with a null body.
        val result = socketController.sendRequest(ApiMethod.MUTE_ALL_VIDEO, null)

        return mapResult(result, MeetingError(ErrorCode.Mute_All_Video))
    }

    override suspend fun unpinPeer(): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteHost::unpinPeer::")
        // Pinning a null id clears the current pin
        val result = socketController.sendRequest(ApiMethod.PIN_PARTICIPANT, buildJsonObject {
            // Casting to String? picks one JsonPrimitive overload and yields a JSON null. A bare
            // null would be ambiguous between the Boolean, Number and String overloads.
            put("id", JsonPrimitive(null as String?))
        })

        return mapResult(result, MeetingError(ErrorCode.Unpin_Peer))
    }
}
