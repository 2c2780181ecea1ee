package app.signaling

import media.StreamParameters
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters
import rtp.LocalRtpCodecParameters

/**
 * Argument of send, which returns a ConsumerInfo for it.
 */
class ProducerConfig(
    val track: MediaStreamTrack,
    val encodings: List<RtpEncodingParameters>,
    streamParameters: StreamParameters?,
    val rtpSendParameters: LocalRtpCodecParameters?,
    val stream: MediaStream
) {
    // The constructor argument is kept and reported as given.
    val streamParameters: StreamParameters? = streamParameters
}
