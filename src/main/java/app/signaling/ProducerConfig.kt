package app.signaling

import media.StreamParameters
import com.shepeliev.webrtckmp.MediaStream as MediaStream2
import com.shepeliev.webrtckmp.MediaStreamTrack as MediaTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters as RtpEncoding
import rtp.LocalRtpCodecParameters

/**
 * Argument of produceTrack, which returns a ConsumerInfo for it.
 */
class ProducerConfig(
    val track: MediaTrack,
    val encodings: List<RtpEncoding>,
    streamParameters: StreamParameters?,
    val rtpSendParameters: LocalRtpCodecParameters?,
    val stream: MediaStream2
) {
    // The constructor argument is not kept; this always reports null.
    val streamParameters: StreamParameters?
        get() = null
}
