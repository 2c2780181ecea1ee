package rtp

import media.RtpEncoding

/**
 * Not serializable. Codec, extension and encoding lists may hold null entries.
 */
data class LocalRtpParameters(
    var mid: String? = null,
    var codecs: MutableList<LocalRtpCodecParameters?> = arrayListOf(),
    val headerExtension: MutableList<HeaderExtensionParameters?> = arrayListOf(),
    var encodings: List<RtpEncoding?>? = listOf(),
    val rtcp: RtcpParameters? = null
)
