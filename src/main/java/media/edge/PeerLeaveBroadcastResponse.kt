/*
 * Carries the broadcast that a participant has left, identified only by participant_id, plus any
 * unrecognised wire fields. The companion ADAPTER reads and writes it as proto3 bytes under tag 1,
 * skipping the id when it is "". equals, the cached hashCode and toString compare or print the id
 * and unknown fields alone.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class PeerLeaveBroadcastResponse(
  public val participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerLeaveBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; a changed message must be constructed anew.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax. Use copy() instead.")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerLeaveBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    // Unknown bytes are compared before the id, so extra preserved fields alone make two messages
    // unequal.
    if (participant_id != other.participant_id) return false
    return true
  }

  public override fun hashCode(): Int {
    // 0 marks the base-class cache as empty, so the hash is computed once and reused unless it
    // happens to be 0.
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
    // The id is always printed, even when empty, after passing through sanitize.
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "PeerLeaveBroadcastResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerLeaveBroadcastResponse> =
        object : ProtoAdapter<PeerLeaveBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerLeaveBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerLeaveBroadcastResponse", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: PeerLeaveBroadcastResponse): Int {
        var size = value.unknownFields.size
        // For "abc": 1 key byte, 1 length byte and 3 bytes of text, so 5 bytes plus any unknown
        // bytes; "" contributes 0.
        if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PeerLeaveBroadcastResponse) {
        // Must apply the same empty-string test as encodedSize so the declared size matches the
        // bytes written.
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PeerLeaveBroadcastResponse) {
        // The reverse writer fills from the end, so unknown bytes go in first and end up after
        // field 1.
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
      }

      public override fun decode(reader: ProtoReader): PeerLeaveBroadcastResponse {
        var participant_id: String = ""
        // A missing tag 1 leaves the id as ""; a repeated one keeps the last value read.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerLeaveBroadcastResponse(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      // There are no nested messages to redact, so only the unknown fields are removed and the id
      // is kept as is.
      public override fun redact(value: PeerLeaveBroadcastResponse): PeerLeaveBroadcastResponse =
          PeerLeaveBroadcastResponse(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
