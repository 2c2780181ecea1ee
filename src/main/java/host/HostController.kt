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

    // The names the participants call these under.
    suspend fun kick(peerId: String) = kickPeer(peerId)
    suspend fun pin(peerId: String) = pinPeer(peerId)
    suspend fun unpin() = unpinPeer()
    suspend fun disableAudio(peerId: String) = muteAudio(peerId)
    suspend fun disableVideo(peerId: String) = muteVideo(peerId)
    suspend fun disableAllAudio(allowUnMute: Boolean?) = muteAllAudio(allowUnMute)
    suspend fun disableAllVideo() = muteAllVideo()
}
