/*
 * Defines a proto3 message with two optional codec strings, audio and video, and converts it
 * through a companion ADAPTER. Both fields are nullable and are written whenever they are
 * non-null, even as "", so only null means absent. Decoding reads tags into locals until the
 * message ends, keeps any unknown tags, and builds one immutable instance.
 */
package media2

import com.squareup.wire.internal.sanitize
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3

/**
 * Both strings default to null. Null and "" are different values here, and the difference survives
 * encoding.
 */
class PreferredCodec(
  val audio: String? = null,
  val video: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PreferredCodec, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists; copies come from the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PreferredCodec) return false
    if (unknownFields != other.unknownFields) return false
    if (audio != other.audio) return false
    if (video != other.video) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is built lazily and cached in the inherited field, where 0 marks it as unset.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode() 
      // Each null string adds 0 after the multiply by 37.
      result = result * 37 + (audio?.hashCode() ?: 0) 
      result = result * 37 + (video?.hashCode() ?: 0) 
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Null codecs are omitted from the text, and set ones pass through sanitize.
    if (audio != null) result += "audio=${sanitize(audio)}"
    if (video != null) result += "video=${sanitize(video)}"
    return result.joinToString(prefix = "PreferredCodec{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PreferredCodec> = object : ProtoAdapter<PreferredCodec>(
      FieldEncoding.LENGTH_DELIMITED,
      PreferredCodec::class,
      "type.googleapis.com/media.PreferredCodec",
      PROTO_3,
      null,
      "media/common.proto"
    ) {
      // For audio "" and video null with no unknown fields, the size is (1 key + 1 zero length) +
      // 0 = 2. A null string counts 0.
      override fun encodedSize(value: PreferredCodec): Int = value.unknownFields.size + STRING.encodedSizeWithTag(1, value.audio) + STRING.encodedSizeWithTag(2, value.video)

      override fun encode(writer: ProtoWriter, value: PreferredCodec) {
        // encodeWithTag skips a null value, so an unset codec writes no bytes.
        STRING.encodeWithTag(writer, 1, value.audio)
        STRING.encodeWithTag(writer, 2, value.video)
        // Unknown fields are written after the known tags.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PreferredCodec) {
        // With a prepending writer, unknown fields come first and tags descend, which gives the
        // same bytes as the forward encode.
        writer.writeBytes(value.unknownFields)
        STRING.encodeWithTag(writer, 2, value.video)
        STRING.encodeWithTag(writer, 1, value.audio)
      }

      override fun decode(reader: ProtoReader): PreferredCodec {
        var audio: String? = null
        var video: String? = null
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // -1 from nextTag marks the end of this message.
          if (tag == -1) break
          when (tag) {
            // A repeated tag overwrites the earlier string.
            1 -> audio = STRING.decode(reader)
            2 -> video = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // The token from beginMessage is required here. It closes the read and returns the unknown
        // bytes.
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return PreferredCodec(
          audio = audio,
          video = video,
          unknownFields = unknownFields
        )
      }

      // Both strings are kept as they are; redaction drops only the unknown fields.
      override fun redact(value: PreferredCodec): PreferredCodec = PreferredCodec(
        audio = value.audio,
        video = value.video,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
