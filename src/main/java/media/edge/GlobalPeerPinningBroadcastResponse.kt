/*
 * Wraps a single participant id in a proto3 message and moves it to and from protobuf bytes
 * through the companion ADAPTER. Any unrecognised tags are kept in unknownFields, so they survive
 * a decode followed by a re-encode.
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

public class GlobalPeerPinningBroadcastResponse(
  public val participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GlobalPeerPinningBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GlobalPeerPinningBroadcastResponse) return false
    // Equality and the cached hash both cover unknownFields as well as participant_id.
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    return true
  }

  override fun hashCode(): Int {
    // A combined hash of 0 is not kept in the cache and is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "GlobalPeerPinningBroadcastResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GlobalPeerPinningBroadcastResponse> =
        object : ProtoAdapter<GlobalPeerPinningBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GlobalPeerPinningBroadcastResponse::class, 
      "type.googleapis.com/media.edge.GlobalPeerPinningBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: GlobalPeerPinningBroadcastResponse): Int {
        var size = value.unknownFields.size
        // An empty id is omitted and adds nothing. An id of n UTF-8 bytes, with n below 128, costs
        // n + 2: key 10, one length byte, then the data.
        if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GlobalPeerPinningBroadcastResponse) {
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds from the end, so unknownFields comes first here and ends up
      // after field 1, just as in the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: GlobalPeerPinningBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
      }

      override fun decode(reader: ProtoReader): GlobalPeerPinningBroadcastResponse {
        // A missing tag 1 and an empty one both give "", and if tag 1 repeats, the last value
        // wins.
        var participant_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GlobalPeerPinningBroadcastResponse(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      // Keeps participant_id as it is and drops only unknownFields.
      override fun redact(value: GlobalPeerPinningBroadcastResponse): GlobalPeerPinningBroadcastResponse = GlobalPeerPinningBroadcastResponse(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
