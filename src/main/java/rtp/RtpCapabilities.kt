/*
 * Holds decodable RTP capabilities: codec parameters, header extensions and FEC mechanism names,
 * each defaulting to empty when absent from input.
 */
package rtp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Codecs may be an explicit null, unlike the other two lists.
 */
@Serializable
@SerialName("io.evbenor.media.utils.RtpCapabilities")
class RtpCapabilities(
  @JsonNames("codecs")
  val codecs: MutableList<LocalRtpCodecParameters>? = mutableListOf(),
  // Also accepts the misspelled "headerExtentions" key when decoding.
  @JsonNames("headerExtentions")
  val headerExtensions: MutableList<RtpHeaderExtension> = mutableListOf(),

  @JsonNames("fecMechanisms")
  val fecMechanisms: List<String> = listOf()
)
