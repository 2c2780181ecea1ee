package app.signaling

import com.shepeliev.webrtckmp.RtpSender as ConsumerOptions
import rtp.LocalRtpParameters

/**
 * Result of produceTrack; consumerOptions may be null.
 */
class ConsumerInfo(
    val localId: String,
    val rtpParameters: LocalRtpParameters,
    val rtpSender: ConsumerOptions?
)
