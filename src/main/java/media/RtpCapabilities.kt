package media

import rtp.ExtendedRtpCodec
import rtp.RtpEncoding

/**
 * Stores codec and header-extension lists as given, without checking or merging them.
 */
class RtpCapabilities(
    val codecs: List<ExtendedRtpCodec>,
    val headerExtensions: List<RtpEncoding>
)
