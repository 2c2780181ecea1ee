/*
 * Holds one participant id string as an immutable proto3 message, and the companion ADAPTER turns
 * it into wire bytes and back. The encoder leaves the id out when it is empty, and the decoder
 * starts from an empty string, so an empty id round-trips as zero bytes of its own. Tags the
 * decoder doesn't recognise are kept as raw bytes in unknownFields and written out again after the
 * known field. Those bytes count in equality and hashing.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class GlobalPeerPinningRequest(
  participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GlobalPeerPinningRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder is generated for this type, so the only way to make an instance is the constructor
   * with named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public val participant_id: String = participant_id

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GlobalPeerPinningRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in the base class, and zero means "not computed yet", so a hash that
    // really is zero is worked out again on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // sanitize escapes characters that could be mistaken for the braces and comma separators of
    // this text form.
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "GlobalPeerPinningRequest{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GlobalPeerPinningRequest> = object :
        ProtoAdapter<GlobalPeerPinningRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      GlobalPeerPinningRequest::class,
      "type.googleapis.com/media.edge.GlobalPeerPinningRequest",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: GlobalPeerPinningRequest): Int {
        var size = value.unknownFields.size
        // Worked size: the id "abc" under tag 1 costs one tag byte, one length byte and three data
        // bytes, five in all, and any unknown field bytes are added on top.
        if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GlobalPeerPinningRequest): Unit {
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`:
          GlobalPeerPinningRequest): Unit {
        // The reverse writer fills its buffer from the end, so the unknown fields go in first here
        // and land last in the output, giving the same bytes as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
      }

      public override fun decode(reader: ProtoReader): GlobalPeerPinningRequest {
        var participant_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          // If tag 1 shows up more than once, each later value overwrites the earlier one, so the
          // last one read wins.
          1 -> participant_id = ProtoAdapter.STRING.decode(reader)
          else -> reader.readUnknownField(tag)
        }
        }
        return GlobalPeerPinningRequest(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps the id as it is and drops only the unknown field bytes.
      override fun redact(value: GlobalPeerPinningRequest): GlobalPeerPinningRequest = GlobalPeerPinningRequest(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
