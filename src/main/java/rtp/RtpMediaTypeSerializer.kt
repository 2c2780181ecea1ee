/*
 * Writes RtpMediaType as its lowercase name instead of the enum constant name.
 */
package rtp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object RtpMediaTypeSerializer : KSerializer<RtpMediaType> {
  /**
   * Reusing the String descriptor makes the value a primitive string.
   */
  override val descriptor: SerialDescriptor = String.serializer().descriptor

  override fun deserialize(decoder: Decoder): RtpMediaType {
    // An unrecognized name such as "screen" throws inside parse, so decoding fails.
    return RtpMediaType.parse(decoder.decodeString())
  }

  override fun serialize(encoder: Encoder, value: RtpMediaType) {
    encoder.encodeString(RtpMediaType.nameOf(value))
  }
}
