/*
 * Pairs mutable lists of extended codecs and header extensions, which holders can change in place.
 */
package media

import rtp.ExtendedRtpCodec
import rtp.ExtendedRtpHeaderExtension

class RtpCapabilities(
    val codecs: MutableList<ExtendedRtpCodec>,
    val headerExtensions: MutableList<ExtendedRtpHeaderExtension>
)
