/*
 * Holds a proto3 message with a participant id and an optional nested ProducerState, and converts
 * it to and from protobuf bytes through the Wire adapter in its companion. ADAPTER.decode reads
 * tag 1 as a string and tag 2 through ProducerState.ADAPTER, keeping any other tag in
 * unknownFields. encodedSize and both encode methods skip default values and give the same field
 * order, field 1 then field 2 then unknown bytes. Redaction hands the nested state to
 * ProducerState.ADAPTER.redact and clears unknown bytes, leaving the id as it is.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import media2.ProducerState
import okio.ByteString

public class PeerProducerCreateBroadcastResponse(
  public val participantId: String = "",
  public val producerState: ProducerState? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerCreateBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Unknown bytes are compared first, then each field with ==, so a nested producerState is
   * matched by its own equals, and null equals null.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerProducerCreateBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (participantId != other.participantId) return false
    if (producerState != other.producerState) return false
    return true
  }

  public override fun hashCode(): Int {
    // super.hashCode caches the result, with zero meaning not yet computed; a missing
    // producerState adds 0 at its step.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participantId.hashCode()
      result = result * 37 + (producerState?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The id is always printed, passed through Wire's sanitize helper, while producer_state is
    // added only when it is not null.
    result += """participant_id=${sanitize(participantId)}"""
    if (producerState != null) result += """producer_state=$producerState"""
    return result.joinToString(prefix =
        "PeerProducerCreateBroadcastResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerProducerCreateBroadcastResponse> = object :
        ProtoAdapter<PeerProducerCreateBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerProducerCreateBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerProducerCreateBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerProducerCreateBroadcastResponse): Int {
        var size = value.unknownFields.size
        // The proto3 default "" is not written; an id of "ab" costs one tag byte, one length byte
        // and two data bytes, 4 bytes.
        if (value.participantId != "") size += STRING.encodedSizeWithTag(1, value.participantId)
        // When present, the nested state adds its tag plus a length prefix and body, as measured
        // by ProducerState.ADAPTER.
        if (value.producerState != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2,
            value.producerState)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerProducerCreateBroadcastResponse) {
        if (value.participantId != "") STRING.encodeWithTag(writer, 1, value.participantId)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2,
            value.producerState)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: PeerProducerCreateBroadcastResponse) {
        // Because the reverse writer prepends, unknown bytes are written first and field 1 last,
        // so the finished bytes read field 1, field 2, then unknown.
        writer.writeBytes(value.unknownFields)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2,
            value.producerState)
        if (value.participantId != "") STRING.encodeWithTag(writer, 1, value.participantId)
      }

      public override fun decode(reader: ProtoReader): PeerProducerCreateBroadcastResponse {
        var participantId: String = ""
        var producerState: ProducerState? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participantId = STRING.decode(reader)
            // A repeated tag 2 is decoded fresh and assigned, so the last occurrence replaces
            // earlier ones instead of merging with them.
            2 -> producerState = ProducerState.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Tags that never appeared leave their defaults, "" for the id and null for producerState.
        return PeerProducerCreateBroadcastResponse(
          participantId = participantId,
          producerState = producerState,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: PeerProducerCreateBroadcastResponse):
          PeerProducerCreateBroadcastResponse = PeerProducerCreateBroadcastResponse(
        participantId = value.participantId,
        producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
