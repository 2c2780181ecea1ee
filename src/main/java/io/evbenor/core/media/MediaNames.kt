package io.evbenor.core.media

import com.shepeliev.webrtckmp.MediaDeviceKind
import com.shepeliev.webrtckmp.MediaDevices
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamConstraints
import com.shepeliev.webrtckmp.MediaStreamConstraintsBuilder
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackState
import com.shepeliev.webrtckmp.MediaTrackConstraints
import com.shepeliev.webrtckmp.toMandatoryMap
import com.shepeliev.webrtckmp.toOptionalMap

// The engine and logger members by the names the local media code uses.


internal val UserMedia.Companion.DEFAULT: UserMedia get() = UserMedia

internal suspend fun UserMedia.getUserMedia(block: MediaStreamConstraintsBuilder.() -> Unit) = createMediaStream(block)

internal object CameraEnumerator {
    suspend fun getCameraNames(): List<String> =
        MediaDevices.enumerateDevices().filter { it.kind == MediaDeviceKind.VideoInput }.map { it.deviceId }
}

internal object MediaStreams {
    fun videoTracks(stream: MediaStream) = stream.videoTracks
    fun audioTracks(stream: MediaStream) = stream.audioTracks
}

/**
 * Whether a track still gives media: Available until it ends.
 */
internal sealed class TrackResult {
    object Available : TrackResult()
    object Unavailable : TrackResult()
}

internal object TrackResults {
    fun of(track: MediaStreamTrack): TrackResult =
        if (track.readyState is MediaStreamTrackState.Ended) TrackResult.Unavailable else TrackResult.Available
}

internal fun MediaStreamTrack.isEnabled() = enabled

internal fun MediaStreamTrack.setEnabled(enabled: Boolean) {
    this.enabled = enabled
}

internal fun MediaStream.dispose() = release()

internal object MediaConstraintsMapper {
    fun mandatoryConstraints(constraints: MediaTrackConstraints) = constraints.toMandatoryMap()
    fun optionalConstraints(constraints: MediaTrackConstraints) = constraints.toOptionalMap()
}

internal val MediaStreamConstraints.audioConstraints: MediaTrackConstraints? get() = audio
internal val MediaStreamConstraints.videoSource: MediaTrackConstraints? get() = video
