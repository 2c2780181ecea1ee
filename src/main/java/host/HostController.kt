package host

import dyte.core.MeetingError
import dyte.core.Result

/**
 * Host actions on other peers: remove them, turn off their audio or video, pin one for everyone.
 * Each variant is chosen with the room's transport (room node or socket service).
 */
interface HostController {
    suspend fun kickPeer(peerId: String): Result<Unit, MeetingError>
    suspend fun kickAll(): Result<Unit, MeetingError>
    suspend fun muteAudio(peerId: String): Result<Unit, MeetingError>
    suspend fun muteVideo(peerId: String): Result<Unit, MeetingError>
    suspend fun muteAllAudio(allowUnMute: Boolean?): Result<Unit, MeetingError>
    suspend fun muteAllVideo(): Result<Unit, MeetingError>
    suspend fun pinPeer(peerId: String): Result<Unit, MeetingError>
    suspend fun unpinPeer(): Result<Unit, MeetingError>
}
