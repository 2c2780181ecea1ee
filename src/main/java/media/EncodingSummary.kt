/*
 * Condenses RTP encoding parameters into an encoding count and the first encoding's maximum
 * bitrate.
 */
package media

import com.shepeliev.webrtckmp.RtpEncodingParameters

class EncodingSummary(
    val numEncodings: Int,
    private val maxBitrate: Int
) {

  // Encoding id is formatted: `S${spatialLayer}T${temporalLayer}` or `L${spatialLayer}T${temporalLayer}`
  companion object {
    private val encodingIdPattern = Regex("^[LS]([1-9]\\\\d{0,1})T([1-9]\\\\d{0,1})")

    /**
     * Empty input gives (1, 1); a missing first bitrate becomes 1, so three encodings without one
     * give (3, 1).
     */
    fun fromEncodings(encodings: List<RtpEncodingParameters>): EncodingSummary {
      if (encodings.size > 0) {
        return EncodingSummary(encodings.size,
       if (encodings[0].maxBitrate != null)  encodings[0].maxBitrate!! else 1)
      } else

        return EncodingSummary(1,1)

    }

  }
}
