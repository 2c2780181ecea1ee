/*
 * Media kinds that parse and print as the lowercase names "audio", "video" and "data", which
 * RtpMediaTypeSerializer uses for JSON.
 */
package rtp

import kotlinx.serialization.Serializable

/** RTCRtpMediaType Enum */
@Serializable(with = RtpMediaTypeSerializer::class)
enum class RtpMediaType {
  RTCRtpMediaTypeAudio,
  RTCRtpMediaTypeVideo,
  RTCRtpMediaTypeData;

  companion object {
    private val typeByName =
        mapOf(
            "audio" to RTCRtpMediaTypeAudio,
            "video" to RTCRtpMediaTypeVideo,
            "data" to RTCRtpMediaTypeData)
    val nameByType =
        mapOf(
            RTCRtpMediaTypeAudio to "audio",
            RTCRtpMediaTypeVideo to "video",
            RTCRtpMediaTypeData to "data")

    /**
     * Lowercases input first, so "Video" yields RTCRtpMediaTypeVideo; an unknown name throws
     * IllegalArgumentException.
     */
    fun parse(i: String) = requireNotNull(typeByName[i.lowercase()])


    fun nameOf(m: RtpMediaType) = requireNotNull(nameByType[m])
  }
}
