package rtp

import com.shepeliev.webrtckmp.RtpEncodingParameters

/**
 * Not serializable.
 */
data class LocalRtpParameters(
    var mid: String? = null,
    var codecs: MutableList<LocalRtpCodecParameters> = arrayListOf(),
    val headerExtensions: MutableList<HeaderExtensionParameters> = arrayListOf(),
    var encodings: List<RtpEncodingParameters>? = listOf(),
    val rtcp: RtcpParameters? = null
)
