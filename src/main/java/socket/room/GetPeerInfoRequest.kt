/*
 * Holds a single peer id string in field 1 of a proto3 message and converts it to and from
 * protobuf bytes through the companion ADAPTER. Following proto3 rules, an empty id counts as
 * absent: it is skipped when sizing and encoding, and decode starts from the same empty default
 * when field 1 never appears. Unrecognised tags are preserved in unknownFields and written after
 * the id.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class GetPeerInfoRequest(
  public val peerId: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetPeerInfoRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetPeerInfoRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (peerId != other.peerId) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peerId.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike the list fields in the other messages, peer_id is printed even when empty, so a
    // default instance still shows the label.
    result += """peer_id=${sanitize(peerId)}"""
    return result.joinToString(prefix = "GetPeerInfoRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GetPeerInfoRequest> = object :
        ProtoAdapter<GetPeerInfoRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      GetPeerInfoRequest::class,
      "type.googleapis.com/socket.room.GetPeerInfoRequest",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: GetPeerInfoRequest): Int {
        var size = value.unknownFields.size
        // For a 3-character ASCII id the size is one tag byte, one length byte and three data
        // bytes, 5 in total, plus any unknown field bytes.
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetPeerInfoRequest): Unit {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: GetPeerInfoRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      public override fun decode(reader: ProtoReader): GetPeerInfoRequest {
        var peerId: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each read overwrites peerId, so the last value on
            // the wire wins.
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GetPeerInfoRequest(
          peerId = peerId,
          unknownFields = unknownFields
        )
      }

      // The peer id survives redaction; only the unknown fields are cleared.
      public override fun redact(`value`: GetPeerInfoRequest): GetPeerInfoRequest = GetPeerInfoRequest(
        peerId = value.peerId,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
