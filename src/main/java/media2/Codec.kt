/*
 * Holds one codec of an RTP capability as an immutable proto3 message, and ADAPTER moves it to and
 * from the Wire binary format. encodedSize must match what encode writes byte for byte, so the two
 * follow the same field rules. decode rebuilds the object and keeps unread tags in unknownFields,
 * which equals, hashCode and both encodings carry along. clock_rate and mime_type are left off the
 * wire at their defaults, while channels and sdp_fmtp_line are written whenever they are not null.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * One codec of an RTP capability. channels and sdp_fmtp_line are nullable, so an absent value stays
 * apart from 0 or an empty line.
 */
class Codec(
  val channels: Int? = null,
  val clock_rate: Int = 0,
  val mime_type: String = "",
  val sdp_fmtp_line: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Codec, Nothing>(ADAPTER, unknownFields) {
  /**
   * The object is built only through the constructor; asking for a builder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Codec) return false
    // Unknown fields count toward equality, so two codecs with the same four values but different
    // unread tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (channels != other.channels) return false
    if (clock_rate != other.clock_rate) return false
    if (mime_type != other.mime_type) return false
    if (sdp_fmtp_line != other.sdp_fmtp_line) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // super.hashCode caches the result, with 0 meaning not yet computed; a hash that really comes
    // out as 0 is worked out again on each call, with the same result.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (channels?.hashCode() ?: 0)
      result = result * 37 + clock_rate.hashCode()
      result = result * 37 + mime_type.hashCode()
      result = result * 37 + (sdp_fmtp_line?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (channels != null) result += """channels=$channels"""
    result += """clock_rate=$clock_rate"""
    result += """mime_type=${sanitize(mime_type)}"""
    if (sdp_fmtp_line != null) result += """sdp_fmtp_line=${sanitize(sdp_fmtp_line)}"""
    return result.joinToString(prefix = "Codec{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<Codec> = object : ProtoAdapter<Codec>(
      FieldEncoding.LENGTH_DELIMITED,
      Codec::class,
      "type.googleapis.com/media.Codec",
      Syntax.PROTO_3,
      null,
      "media/common.proto"
    ) {
      override fun encodedSize(value: Codec): Int {
        var size = value.unknownFields.size
        // A null channels adds 0 bytes, but channels = 0 is still written: 1 tag byte plus a
        // 1-byte varint, 2 bytes. A clock_rate of 48000 on the next line costs 1 tag byte plus a
        // 3-byte varint.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.channels)
        if (value.clock_rate != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.clock_rate)
        if (value.mime_type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.mime_type)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.sdp_fmtp_line)
        return size
      }

      override fun encode(writer: ProtoWriter, value: Codec) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.channels)
        if (value.clock_rate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.clock_rate)
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mime_type)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sdp_fmtp_line)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so fields go in from last to first with unknown
      // fields before them; the bytes come out in the same order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: Codec) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sdp_fmtp_line)
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mime_type)
        if (value.clock_rate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.clock_rate)
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.channels)
      }

      override fun decode(reader: ProtoReader): Codec {
        var channels: Int? = null
        var clock_rate: Int = 0
        var mime_type: String = ""
        var sdp_fmtp_line: String? = null
        // Each known tag overwrites its variable, so when a tag repeats the last value wins; any
        // other tag is kept in the returned unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> channels = ProtoAdapter.INT32.decode(reader)
            2 -> clock_rate = ProtoAdapter.INT32.decode(reader)
            3 -> mime_type = ProtoAdapter.STRING.decode(reader)
            4 -> sdp_fmtp_line = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Codec(
          channels = channels,
          clock_rate = clock_rate,
          mime_type = mime_type,
          sdp_fmtp_line = sdp_fmtp_line,
          unknownFields = unknownFields
        )
      }

      // Redaction only drops the unknown fields; all four codec values are kept.
      override fun redact(value: Codec): Codec = Codec(
        channels = value.channels,
        clock_rate = value.clock_rate,
        mime_type = value.mime_type,
        sdp_fmtp_line = value.sdp_fmtp_line,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
