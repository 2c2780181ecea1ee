package app.signaling

import com.shepeliev.webrtckmp.RtpSender
import rtp.LocalRtpParameters

/**
 * Result of send; consumerOptions may be null.
 */
class ConsumerInfo(
    val localId: String,
    val rtpParameters: LocalRtpParameters,
    val rtpSender: RtpSender?
)
