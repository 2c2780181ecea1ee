/*
 * Input to receive: track ID, media kind and RTP parameters.
 */
package app.signaling

import rtp.LocalRtpParameters
import rtp.RtpMediaType

class ProducerInfo(
    val trackId: String,
    val kind: RtpMediaType,
    val rtpParameters: LocalRtpParameters
)
