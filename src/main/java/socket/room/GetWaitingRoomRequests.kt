/*
 * Carries a list of WaitingRoomRequest messages in field 1 of a proto3 message and converts it to
 * and from protobuf bytes. The companion ADAPTER hands every element to WaitingRoomRequest.ADAPTER
 * for sizing, encoding, decoding and redaction, and adds only the tag, the repetition and the
 * handling of unknown fields. Equality and the cached hash depend on the request list in its
 * order, together with any preserved unknown bytes.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

public class GetWaitingRoomRequests(
  requests: List<WaitingRoomRequest> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetWaitingRoomRequests, Nothing>(ADAPTER, unknownFields) {
  public val requests: List<WaitingRoomRequest> = immutableCopyOf("requests", requests)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetWaitingRoomRequests) return false
    if (unknownFields != other.unknownFields) return false
    if (requests != other.requests) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + requests.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Requests are printed with their own toString, and when the list is empty nothing appears
    // between the braces.
    if (requests.isNotEmpty()) result += """requests=$requests"""
    return result.joinToString(prefix = "GetWaitingRoomRequests{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GetWaitingRoomRequests> = object :
        ProtoAdapter<GetWaitingRoomRequests>(
      FieldEncoding.LENGTH_DELIMITED,
      GetWaitingRoomRequests::class,
      "type.googleapis.com/socket.room.GetWaitingRoomRequests",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: GetWaitingRoomRequests): Int {
        var size = value.unknownFields.size
        // Each request is a length-delimited nested message, so it costs one tag byte, a varint of
        // its encoded size and that many body bytes; a 10-byte request adds 12.
        size += WaitingRoomRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.requests)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetWaitingRoomRequests): Unit {
        WaitingRoomRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: GetWaitingRoomRequests):
          Unit {
        writer.writeBytes(value.unknownFields)
        WaitingRoomRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
      }

      public override fun decode(reader: ProtoReader): GetWaitingRoomRequests {
        var requests: MutableList<WaitingRoomRequest>? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Every occurrence of tag 1 appends one decoded request; when none appears, orEmpty
            // supplies an empty list to the constructor.
            1 -> (requests ?: mutableListOf<WaitingRoomRequest>().also { requests = it }).add(WaitingRoomRequest.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetWaitingRoomRequests(
          requests = requests.orEmpty(),
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: GetWaitingRoomRequests): GetWaitingRoomRequests =
          GetWaitingRoomRequests(
        requests = value.requests.redactElements(WaitingRoomRequest.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
