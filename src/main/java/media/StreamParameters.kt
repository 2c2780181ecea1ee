package media

/**
 * Codec settings asked of the remote side for one sent stream: each one set goes into the answer's
 * fmtp of that codec (opus ones for opus, x-google ones for video codecs).
 */
class StreamParameters(
    val opusStereo: Boolean? = null,
    val opusFec: Boolean? = null,
    val opusDtx: Boolean? = null,
    val opusMaxPlaybackRate: Int? = null,
    val opusPtime: Int? = null,
    val videoGoogleStartBitrate: Int? = null,
    val videoGoogleMaxBitrate: Int? = null,
    val videoGoogleMinBitrate: Int? = null
)
