package hive2

import client.CodecSettings
import com.shepeliev.webrtckmp.MediaStream as MediaStream2
import com.shepeliev.webrtckmp.MediaStreamTrack as MediaTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters as RtpEncoding

/**
 * Only stream is required, and every other field may be null.
 */
class ProducerConfig(
        val track: MediaTrack?,
        val stream: MediaStream2,
        val encodings: List<RtpEncoding>?,
        val codecSettings: CodecSettings?,
        val stopTracks: Boolean?,
        val disableTrackOnPause: Boolean?,
        val zeroRtpOnPause: Boolean?,
        val metadata: Map<String, Any?>?,
) {
    val codecOptions: CodecSettings? get() = codecSettings
}
