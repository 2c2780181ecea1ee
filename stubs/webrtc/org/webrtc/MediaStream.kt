// Stand-in of the WebRTC engine (org.webrtc, Android libwebrtc): streams, tracks and sources as plain
// objects; no media flows.
package org.webrtc

abstract class MediaSource {
    enum class State { INITIALIZING, LIVE, ENDED, MUTED }

    var disposed = false
        private set

    fun state() = if (disposed) State.ENDED else State.LIVE

    open fun dispose() {
        disposed = true
    }
}

class AudioSource internal constructor(val constraints: MediaConstraints) : MediaSource()

abstract class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    enum class State { LIVE, ENDED }

    private var enabled = true
    private var disposed = false

    fun id() = id
    fun kind() = kind
    fun enabled() = enabled
    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }
    fun state() = if (disposed) State.ENDED else State.LIVE
    open fun dispose() {
        disposed = true
    }
}

class AudioTrack internal constructor(id: String, val source: AudioSource) : MediaStreamTrack(id, "audio") {
    /**
     * Ignores the volume, unlike libwebrtc, which applies it to the track's audio source.
     */
    fun setVolume(volume: Double) {}
}

class VideoTrack internal constructor(id: String, val source: VideoSource) : MediaStreamTrack(id, "video") {
    private val sinks = mutableSetOf<VideoSink>()

    fun addSink(sink: VideoSink) {
        if (sinks.add(sink)) source.addSink(sink)
    }

    fun removeSink(sink: VideoSink) {
        if (sinks.remove(sink)) source.removeSink(sink)
    }
}

class MediaStream internal constructor(@JvmField val id: String) {
    @JvmField val audioTracks: MutableList<AudioTrack> = mutableListOf()
    @JvmField val videoTracks: MutableList<VideoTrack> = mutableListOf()

    fun addTrack(track: AudioTrack) = audioTracks.add(track)
    fun addTrack(track: VideoTrack) = videoTracks.add(track)
    fun removeTrack(track: AudioTrack) = audioTracks.remove(track)
    fun removeTrack(track: VideoTrack) = videoTracks.remove(track)
    /**
     * Only empties the two track lists, unlike libwebrtc, which also frees the native stream.
     */
    fun dispose() {
        audioTracks.clear()
        videoTracks.clear()
    }
}
