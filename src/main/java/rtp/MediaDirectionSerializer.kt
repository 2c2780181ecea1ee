/*
 * Encodes a MediaDirection as a plain string token through the enum's name maps, so the serialized
 * form is a primitive string.
 */
package rtp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MediaDirectionSerializer : KSerializer<MediaDirection> {

  /**
   * Reusing the String descriptor makes formats treat the value as a primitive string.
   */
  override val descriptor: SerialDescriptor = String.serializer().descriptor

  override fun serialize(output: Encoder, obj: MediaDirection) {
    output.encodeString(MediaDirection.nameOf(obj))
  }

  override fun deserialize(input: Decoder): MediaDirection {
    // Unknown or differently cased strings fail decoding with IllegalArgumentException from
    // fromName.
    return MediaDirection.fromName(input.decodeString())
  }
}
