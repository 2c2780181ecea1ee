/*
 * Holds a proto3 message with one boolean flag, close_room, and converts it to and from protobuf
 * bytes through the Wire adapter in its companion. ADAPTER.decode reads bytes into an immutable
 * instance, and the two encode methods, sized by encodedSize, write it back out. Tags the adapter
 * does not recognise are kept as unknownFields, so they survive a decode-then-encode round trip
 * and take part in equality and hashing.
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

public class PeerLeaveRequest(
  public val closeRoom: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Equality needs both the kept unknown bytes and the flag to match, so a decoded message that
   * carried extra tags is not equal to one built directly with the same flag.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerLeaveRequest) return false
    if (unknownFields != other.unknownFields) return false
    return closeRoom == other.closeRoom
  }

  public override fun hashCode(): Int {
    // super.hashCode caches the hash on the message, with zero meaning not yet computed, so the
    // value is worked out on first call and reused afterwards.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + closeRoom.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """close_room=$closeRoom"""
    return result.joinToString(prefix = "PeerLeaveRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerLeaveRequest> = object : ProtoAdapter<PeerLeaveRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerLeaveRequest::class, 
      "type.googleapis.com/media.edge.PeerLeaveRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerLeaveRequest): Int {
        var size = value.unknownFields.size
        // Proto3 leaves out default values: false adds no bytes, while true adds a one-byte tag
        // (field 1, varint) plus a one-byte value, 2 bytes in all.
        if (value.closeRoom != false) size += BOOL.encodedSizeWithTag(1, value.closeRoom)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerLeaveRequest) {
        if (value.closeRoom != false) BOOL.encodeWithTag(writer, 1, value.closeRoom)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so writing the unknown bytes first
      // places them after field 1, the same order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: PeerLeaveRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.closeRoom != false) BOOL.encodeWithTag(writer, 1, value.closeRoom)
      }

      public override fun decode(reader: ProtoReader): PeerLeaveRequest {
        var closeRoom: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 simply overwrites the earlier value, so the last one read wins; if
            // the tag is absent the flag stays false.
            1 -> closeRoom = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerLeaveRequest(
          closeRoom = closeRoom,
          unknownFields = unknownFields
        )
      }

      // Redaction only discards the unknown bytes; the flag itself is copied as it is.
      public override fun redact(`value`: PeerLeaveRequest): PeerLeaveRequest = PeerLeaveRequest(
        closeRoom = value.closeRoom,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
