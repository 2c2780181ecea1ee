/*
 * Wraps an optional nested RoomParticipants message as field 1 of a proto3 message. Its Wire
 * adapter delegates every step for that field to RoomParticipants.ADAPTER. Unlike the string
 * messages, absence here is null rather than an empty default, so each adapter method checks for
 * null before touching the field. Decode reads the nested message when tag 1 appears and stores
 * other tags as unknown bytes.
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

class PeerJoinBroadcastResponse(
    val participant: RoomParticipants? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    // Uses the RoomParticipants equals; two null participants compare equal.
    if (participant != other.participant) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null participant adds 0 to the hash.
      result = result * 37 + (participant?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // A null participant is left out, giving PeerJoinBroadcastResponse{}.
    if (participant != null) result += """participant=$participant"""
    return result.joinToString(prefix = "PeerJoinBroadcastResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PeerJoinBroadcastResponse> = object : ProtoAdapter<PeerJoinBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerJoinBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: PeerJoinBroadcastResponse): Int {
        var size = value.unknownFields.size
        // Nothing is counted for a null participant. Otherwise RoomParticipants.ADAPTER sizes
        // field 1 together with its tag.
        if (value.participant != null) size += RoomParticipants.ADAPTER.encodedSizeWithTag(1, value.participant)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PeerJoinBroadcastResponse) {
        if (value.participant != null) RoomParticipants.ADAPTER.encodeWithTag(writer, 1, value.participant)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PeerJoinBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        // The reverse writer gets the unknown bytes first, so they land after the nested field in
        // the final output.
        if (value.participant != null) RoomParticipants.ADAPTER.encodeWithTag(writer, 1, value.participant)
      }

      override fun decode(reader: ProtoReader): PeerJoinBroadcastResponse {
        var participant: RoomParticipants? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A second tag 1 replaces the earlier participant rather than merging with it.
            1 -> participant = RoomParticipants.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinBroadcastResponse(
          participant = participant,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into the nested participant through its adapter; a null stays null.
      override fun redact(value: PeerJoinBroadcastResponse): PeerJoinBroadcastResponse = PeerJoinBroadcastResponse(
        participant = value.participant?.let(RoomParticipants.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
