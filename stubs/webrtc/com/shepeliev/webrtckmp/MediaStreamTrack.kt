// Stand-in of the WebRTC engine (com.shepeliev:webrtc-kmp): tracks and streams as plain objects; no media flows.
package com.shepeliev.webrtckmp

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

enum class MediaStreamTrackKind { Audio, Video }

sealed class MediaStreamTrackState {
    object Live : MediaStreamTrackState()
    object Ended : MediaStreamTrackState()
}

/**
 * A track made from an id alone has no native engine track behind it, unlike the library's tracks,
 * which always wrap one. For such a track, enabled is only a field, sinks get no frames, and stop
 * changes only readyState and onEnded.
 */
abstract class MediaStreamTrack internal constructor(val id: String, val kind: MediaStreamTrackKind) {
    private val ended = MutableSharedFlow<Unit>(replay = 1)

    val label: String get() = kind.name.lowercase()
    open var enabled: Boolean = true
    var readyState: MediaStreamTrackState = MediaStreamTrackState.Live
        private set
    val onEnded: Flow<Unit> get() = ended

    open fun stop() {
        if (readyState == MediaStreamTrackState.Ended) return
        readyState = MediaStreamTrackState.Ended
        ended.tryEmit(Unit)
    }

    override fun toString() = "MediaStreamTrack(id=$id, kind=$kind)"
}

class AudioStreamTrack(id: String = UUID.randomUUID().toString()) : MediaStreamTrack(id, MediaStreamTrackKind.Audio) {
    var android: org.webrtc.AudioTrack? = null
        private set
    var audioSource: org.webrtc.AudioSource? = null
        private set

    constructor(android: org.webrtc.AudioTrack, audioSource: org.webrtc.AudioSource? = null) : this(android.id()) {
        this.android = android
        this.audioSource = audioSource
    }

    override var enabled: Boolean
        get() = android?.enabled() ?: super.enabled
        set(value) {
            android?.setEnabled(value)
            super.enabled = value
        }
}

class VideoStreamTrack(id: String = UUID.randomUUID().toString()) : MediaStreamTrack(id, MediaStreamTrackKind.Video) {
    var android: org.webrtc.VideoTrack? = null
        private set
    var videoCaptureController: VideoCaptureController? = null
        private set
    private val sinks = mutableSetOf<org.webrtc.VideoSink>()

    constructor(android: org.webrtc.VideoTrack, videoCaptureController: VideoCaptureController? = null) : this(android.id()) {
        this.android = android
        this.videoCaptureController = videoCaptureController
        videoCaptureController?.startCapture()
    }

    override var enabled: Boolean
        get() = android?.enabled() ?: super.enabled
        set(value) {
            android?.setEnabled(value)
            super.enabled = value
        }

    /** Camera switch: the track's capture moves to the camera named. */
    suspend fun switchCamera(deviceId: String? = null) {
        videoCaptureController?.switchCamera(deviceId)
    }

    fun addSink(sink: org.webrtc.VideoSink) {
        sinks.add(sink)
        android?.addSink(sink)
    }

    fun removeSink(sink: org.webrtc.VideoSink) {
        sinks.remove(sink)
        android?.removeSink(sink)
    }

    override fun stop() {
        videoCaptureController?.stopCapture()
        super.stop()
    }
}

class MediaStream private constructor(val android: org.webrtc.MediaStream?, val id: String) {
    constructor(id: String = UUID.randomUUID().toString()) : this(null, id)
    constructor(android: org.webrtc.MediaStream) : this(android, android.id)

    private val _tracks = mutableListOf<MediaStreamTrack>()
    val tracks: List<MediaStreamTrack> get() = _tracks.toList()
    val audioTracks: List<AudioStreamTrack> get() = _tracks.filterIsInstance<AudioStreamTrack>()
    val videoTracks: List<VideoStreamTrack> get() = _tracks.filterIsInstance<VideoStreamTrack>()

    fun addTrack(track: MediaStreamTrack) {
        if (_tracks.none { it.id == track.id }) _tracks.add(track)
    }

    fun removeTrack(track: MediaStreamTrack) {
        _tracks.removeAll { it.id == track.id }
    }

    fun release() {
        _tracks.forEach { it.stop() }
        _tracks.clear()
    }
}
