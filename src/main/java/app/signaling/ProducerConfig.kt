package app.signaling

import media.StreamParameters
import rtc.MediaStream2
import rtc.MediaTrack
import rtc.RtpEncoding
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
