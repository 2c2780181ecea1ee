/*
 * Describes stage membership as three separate lists of peer id strings, carried in proto3 fields
 * 1, 2 and 3, and converts them to and from protobuf bytes. The companion ADAPTER treats the three
 * fields alike: sizing and encoding walk them by tag, decode sends each tag to its own lazily
 * created list, and any other tag becomes unknownFields. The lists are not checked against each
 * other, so the same peer id may appear in several of them. Equality and the cached hash cover all
 * three lists plus the unknown bytes.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class GetRoomStageStateResponse(
  onStagePeers: List<String> = emptyList(),
  approvedStagePeers: List<String> = emptyList(),
  requestedStagePeers: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetRoomStageStateResponse, Nothing>(ADAPTER, unknownFields) {
  public val onStagePeers: List<String> = immutableCopyOf("on_stage_peers", onStagePeers)

  public val approvedStagePeers: List<String> = immutableCopyOf("approved_stage_peers",
      approvedStagePeers)

  public val requestedStagePeers: List<String> = immutableCopyOf("requested_stage_peers",
      requestedStagePeers)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetRoomStageStateResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (onStagePeers != other.onStagePeers) return false
    if (approvedStagePeers != other.approvedStagePeers) return false
    if (requestedStagePeers != other.requestedStagePeers) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field is folded in with a multiplier of 37 in declaration order, so moving ids from
      // one list to another changes the hash even though the overall set of ids stays the same.
      result = result * 37 + onStagePeers.hashCode()
      result = result * 37 + approvedStagePeers.hashCode()
      result = result * 37 + requestedStagePeers.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (onStagePeers.isNotEmpty()) result += """on_stage_peers=${sanitize(onStagePeers)}"""
    // Empty lists are left out of the text, so an instance holding only approved peers prints just
    // the approved_stage_peers entry between the braces.
    if (approvedStagePeers.isNotEmpty()) result +=
        """approved_stage_peers=${sanitize(approvedStagePeers)}"""
    if (requestedStagePeers.isNotEmpty()) result +=
        """requested_stage_peers=${sanitize(requestedStagePeers)}"""
    return result.joinToString(prefix = "GetRoomStageStateResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GetRoomStageStateResponse> = object :
        ProtoAdapter<GetRoomStageStateResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      GetRoomStageStateResponse::class,
      "type.googleapis.com/socket.room.GetRoomStageStateResponse",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: GetRoomStageStateResponse): Int {
        var size = value.unknownFields.size
        // Each repeated field adds its own per-element cost; with the single id "ab" in every list
        // the total is 3 × (1 + 1 + 2) = 12 bytes before unknown fields.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.onStagePeers)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.approvedStagePeers)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.requestedStagePeers)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetRoomStageStateResponse): Unit {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.onStagePeers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.approvedStagePeers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.requestedStagePeers)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: GetRoomStageStateResponse): Unit {
        writer.writeBytes(value.unknownFields)
        // Fields are written from 3 down to 1 because the reverse writer prepends, which leaves
        // the final bytes in the order 1, 2, 3 followed by the unknown fields, the same as the
        // forward encoder's output.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.requestedStagePeers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.approvedStagePeers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.onStagePeers)
      }

      public override fun decode(reader: ProtoReader): GetRoomStageStateResponse {
        var onStagePeers: MutableList<String>? = null
        var approvedStagePeers: MutableList<String>? = null
        var requestedStagePeers: MutableList<String>? = null
        // Tags may arrive interleaved, for example 1, 3, 1; each value is appended to the list for
        // its tag, so field 1 ends with two ids in arrival order and field 3 with one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> (onStagePeers ?: mutableListOf<String>().also { onStagePeers = it }).add(ProtoAdapter.STRING.decode(reader))
            2 -> (approvedStagePeers ?: mutableListOf<String>().also { approvedStagePeers = it }).add(ProtoAdapter.STRING.decode(reader))
            3 -> (requestedStagePeers ?: mutableListOf<String>().also { requestedStagePeers = it }).add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetRoomStageStateResponse(
          onStagePeers = onStagePeers.orEmpty(),
          approvedStagePeers = approvedStagePeers.orEmpty(),
          requestedStagePeers = requestedStagePeers.orEmpty(),
          unknownFields = unknownFields
        )
      }

      // Peer ids are kept as they are; only unknownFields is cleared.
      public override fun redact(`value`: GetRoomStageStateResponse): GetRoomStageStateResponse =
          GetRoomStageStateResponse(
        onStagePeers = value.onStagePeers,
        approvedStagePeers = value.approvedStagePeers,
        requestedStagePeers = value.requestedStagePeers,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
