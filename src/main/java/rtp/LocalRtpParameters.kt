package rtp

import com.shepeliev.webrtckmp.RtpEncodingParameters as RtpEncoding

/**
 * Not serializable.
 */
data class LocalRtpParameters(
    var mid: String? = null,
    var codecs: MutableList<LocalRtpCodecParameters> = arrayListOf(),
    val headerExtensions: MutableList<HeaderExtensionParameters> = arrayListOf(),
    var encodings: List<RtpEncoding>? = listOf(),
    val rtcp: RtcpParameters? = null
)
