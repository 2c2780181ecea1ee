/*
 * Holds a proto3 message with a single boolean, closed, and converts it to and from protobuf bytes
 * through the Wire adapter in its companion. ADAPTER.decode turns bytes into an immutable
 * instance; encodedSize and the two encode methods turn it back into bytes. Unrecognised tags are
 * carried along as unknownFields, which keeps them through a round trip and makes them part of
 * equals and hashCode.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class PeerLeaveResponse(
  public val closed: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Unknown bytes are compared before the flag, so two responses with the same closed value still
   * differ if one was decoded with extra tags.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerLeaveResponse) return false
    if (unknownFields != other.unknownFields) return false
    return closed == other.closed
  }

  public override fun hashCode(): Int {
    // The computed hash is stored in super.hashCode; zero marks it as not yet computed, so it is
    // built on the first call and reused later.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + closed.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """closed=$closed"""
    return result.joinToString(prefix = "PeerLeaveResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerLeaveResponse> = object : ProtoAdapter<PeerLeaveResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerLeaveResponse::class, 
      "type.googleapis.com/media.edge.PeerLeaveResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerLeaveResponse): Int {
        var size = value.unknownFields.size
        // A false value is the proto3 default and is not written, giving size 0 for an empty
        // message; true costs a tag byte and a value byte, 2 bytes.
        if (value.closed != false) size += BOOL.encodedSizeWithTag(1, value.closed)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerLeaveResponse) {
        if (value.closed != false) BOOL.encodeWithTag(writer, 1, value.closed)
        writer.writeBytes(value.unknownFields)
      }

      // Because the reverse writer builds its output from the end, the unknown bytes go in first
      // so they end up after field 1.
      public override fun encode(writer: ReverseProtoWriter, `value`: PeerLeaveResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.closed != false) BOOL.encodeWithTag(writer, 1, value.closed)
      }

      public override fun decode(reader: ProtoReader): PeerLeaveResponse {
        var closed: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 assigns directly, so a later occurrence replaces an earlier one; with no
            // tag 1, closed keeps its default of false.
            1 -> closed = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerLeaveResponse(
          closed = closed,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped here; closed is carried over unchanged.
      public override fun redact(`value`: PeerLeaveResponse): PeerLeaveResponse = PeerLeaveResponse(
        closed = value.closed,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
