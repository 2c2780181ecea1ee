/*
 * Describes one RTP header extension as a serializable record, where every field is nullable and
 * defaults to null so any subset of keys can be decoded.
 */
package rtp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The encrypted field also accepts an "encrypt" key when decoding, but encoding still writes
 * "encrypted".
 */
@Serializable
@SerialName("io.evbenor.media.utils.RtpHeaderExtension")
class RtpHeaderExtension(

  @JsonNames("kind")
  val kind: RtpMediaType? = null,

  @JsonNames("uri") var uri: String? = null,

  @JsonNames("preferredId")
  val preferredId: Int? = null,

  @JsonNames("preferredEncrypt")
  var preferredEncrypt: Boolean? = null,

  @JsonNames("direction")
  var direction: MediaDirection? = null,

  @JsonNames("id")
  val id: Int? = null,

  @JsonNames("encrypt")
  val encrypted: Boolean? = null
)
