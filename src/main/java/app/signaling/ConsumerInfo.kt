package app.signaling

import rtc.ConsumerOptions
import rtp.LocalRtpParameters

/**
 * Result of produceTrack; consumerOptions may be null.
 */
class ConsumerInfo(
    val localId: String,
    val rtpParameters: LocalRtpParameters,
    val consumerOptions: ConsumerOptions?
)
