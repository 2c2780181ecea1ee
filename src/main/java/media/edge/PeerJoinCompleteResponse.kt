/*
 * Holds the edge's reply once a peer has finished joining: an optional room state, a list of
 * participant entries, an optional selected-peers block and a max_preferred_streams count, plus
 * any unrecognised wire fields. The companion ADAPTER is the single path to and from proto3 bytes:
 * encodedSize, the two encode methods and decode all use the same tag numbers (1 to 4), and redact
 * builds a copy that strips unknown fields. Instances are immutable, so equals, the cached
 * hashCode and toString all read only constructor values.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

/**
 * The participants parameter is not a property; it is stored below through immutableCopyOf, and
 * unknownFields is handed to Message, which owns it.
 */
public class PeerJoinCompleteResponse(
  public val room_state: GetRoomStateResponse? = null,
  participants: List<RoomParticipants> = emptyList(),
  public val selected_peers: SelectedPeersResponse? = null,
  public val max_preferred_streams: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinCompleteResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * decode passes its own growing mutable list here, so wrapping it keeps the exposed list from
   * being altered after construction.
   */
  public val participants: List<RoomParticipants> = immutableCopyOf("participants", participants)

  /**
   * Proto3 messages here have no builder; calling this always throws, so any change means
   * constructing a new instance.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax. Use copy() instead.")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinCompleteResponse) return false
    // Unknown fields count toward equality, so two messages with the same known values but
    // different preserved extra bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (room_state != other.room_state) return false
    if (participants != other.participants) return false
    if (selected_peers != other.selected_peers) return false
    if (max_preferred_streams != other.max_preferred_streams) return false
    return true
  }

  public override fun hashCode(): Int {
    // The Message base caches the hash in a field where 0 means not yet computed; a hash that
    // really is 0 is simply recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + room_state.hashCode()
      result = result * 37 + participants.hashCode()
      result = result * 37 + selected_peers.hashCode()
      result = result * 37 + max_preferred_streams.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (room_state != null) result += """room_state=$room_state"""
    if (participants.isNotEmpty()) result += """participants=$participants"""
    if (selected_peers != null) result += """selected_peers=$selected_peers"""
    // The int is always printed, even at 0, while null messages and an empty list are left out.
    result += """max_preferred_streams=$max_preferred_streams"""
    return result.joinToString(prefix = "PeerJoinCompleteResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerJoinCompleteResponse> =
        object : ProtoAdapter<PeerJoinCompleteResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinCompleteResponse::class, 
      "type.googleapis.com/media.edge.PeerJoinCompleteResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: PeerJoinCompleteResponse): Int {
        // Starts from the preserved unknown bytes, because encode writes them back out after the
        // known fields.
        var size = value.unknownFields.size
        // A null room_state adds 0 here, since the Wire adapter skips null values; the explicit
        // null check for selected_peers below has the same effect.
        size += GetRoomStateResponse.ADAPTER.encodedSizeWithTag(1, value.room_state)
        size += RoomParticipants.ADAPTER.asRepeated().encodedSizeWithTag(2, value.participants)
        if (value.selected_peers != null)
          size += SelectedPeersResponse.ADAPTER.encodedSizeWithTag(3, value.selected_peers)
        // Proto3 omits a default scalar. 0 adds nothing; 5 adds 2 bytes (key byte 32 plus a
        // one-byte varint); a negative value takes a 10-byte varint, so 11 bytes.
        if (value.max_preferred_streams != 0)
          size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.max_preferred_streams)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PeerJoinCompleteResponse) {
        // Writes in ascending tag order, then appends unknown fields; encodedSize must count
        // exactly what is written here.
        GetRoomStateResponse.ADAPTER.encodeWithTag(writer, 1, value.room_state)
        RoomParticipants.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.participants)
        if (value.selected_peers != null)
          SelectedPeersResponse.ADAPTER.encodeWithTag(writer, 3, value.selected_peers)
        if (value.max_preferred_streams != 0)
          ProtoAdapter.INT32.encodeWithTag(writer, 4, value.max_preferred_streams)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PeerJoinCompleteResponse) {
        // The reverse writer fills its buffer from the end, so every step runs in the opposite
        // order to get the same byte layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.max_preferred_streams != 0)
          ProtoAdapter.INT32.encodeWithTag(writer, 4, value.max_preferred_streams)
        if (value.selected_peers != null)
          SelectedPeersResponse.ADAPTER.encodeWithTag(writer, 3, value.selected_peers)
        RoomParticipants.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.participants)
        GetRoomStateResponse.ADAPTER.encodeWithTag(writer, 1, value.room_state)
      }

      public override fun decode(reader: ProtoReader): PeerJoinCompleteResponse {
        var room_state: GetRoomStateResponse? = null
        val participants = mutableListOf<RoomParticipants>()
        var selected_peers: SelectedPeersResponse? = null
        var max_preferred_streams: Int = 0
        // forEachTag visits each field key in turn and returns the bytes of every tag sent to
        // readUnknownField, which become unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> room_state = GetRoomStateResponse.ADAPTER.decode(reader)
            // Each tag-2 occurrence appends one entry in arrival order; a repeated tag 1 or 3
            // instead replaces the earlier message rather than merging it.
            2 -> participants.add(RoomParticipants.ADAPTER.decode(reader))
            3 -> selected_peers = SelectedPeersResponse.ADAPTER.decode(reader)
            4 -> max_preferred_streams = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinCompleteResponse(
          room_state = room_state,
          participants = participants,
          selected_peers = selected_peers,
          max_preferred_streams = max_preferred_streams,
          unknownFields = unknownFields
        )
      }

      // Nested messages are redacted through their own adapters, the list element by element; the
      // int is kept and unknown fields are dropped.
      public override fun redact(value: PeerJoinCompleteResponse): PeerJoinCompleteResponse =
          PeerJoinCompleteResponse(
        room_state = value.room_state?.let(GetRoomStateResponse.ADAPTER::redact),
        participants = value.participants.redactElements(RoomParticipants.ADAPTER),
        selected_peers = value.selected_peers?.let(SelectedPeersResponse.ADAPTER::redact),
        max_preferred_streams = value.max_preferred_streams,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
