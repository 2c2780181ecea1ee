/*
 * Holds a proto3 message pairing a participant id string with an optional nested ProducerState,
 * and converts it to and from protobuf bytes through the Wire adapter in its companion. Decoding
 * reads field 1 as a string and field 2 through ProducerState.ADAPTER, keeping any other tags as
 * unknownFields. Encoding writes the fields that differ from their defaults, in field order for
 * the forward writer and mirrored for the reverse writer, so both produce the same layout.
 * Redaction delegates the nested message to ProducerState.ADAPTER.redact and drops unknown bytes.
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

public class PeerProducerCloseBroadcastResponse(
  public val participantId: String = "",
  public val producerState: ProducerState? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerCloseBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Fields are compared with ==, so producerState equality depends on ProducerState's own equals;
   * two null states count as equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerProducerCloseBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (participantId != other.participantId) return false
    if (producerState != other.producerState) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in super.hashCode, with zero meaning not yet computed; a null
    // producerState contributes 0 to the sum.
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
    // participant_id is always printed, even when empty, and goes through Wire's sanitize helper;
    // producer_state appears only when it is set.
    result += """participant_id=${sanitize(participantId)}"""
    if (producerState != null) result += """producer_state=$producerState"""
    return result.joinToString(prefix =
        "PeerProducerCloseBroadcastResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerProducerCloseBroadcastResponse> = object :
        ProtoAdapter<PeerProducerCloseBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerProducerCloseBroadcastResponse::class, 
      "type.googleapis.com/media.edge.PeerProducerCloseBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: PeerProducerCloseBroadcastResponse): Int {
        var size = value.unknownFields.size
        // An empty id is the proto3 default and is skipped; an id "ab" adds a tag byte, a length
        // byte and two data bytes, 4 bytes in all.
        if (value.participantId != "") size += STRING.encodedSizeWithTag(1, value.participantId)
        // A null producerState writes nothing; otherwise it adds its own tag and length prefix,
        // with the size reported by ProducerState.ADAPTER.
        if (value.producerState != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2,
            value.producerState)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerProducerCloseBroadcastResponse) {
        if (value.participantId != "") STRING.encodeWithTag(writer, 1, value.participantId)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2,
            value.producerState)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: PeerProducerCloseBroadcastResponse) {
        // The reverse writer fills from the end, so the order here is unknown bytes, then field 2,
        // then field 1, which puts field 1 first in the final output.
        writer.writeBytes(value.unknownFields)
        if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2,
            value.producerState)
        if (value.participantId != "") STRING.encodeWithTag(writer, 1, value.participantId)
      }

      public override fun decode(reader: ProtoReader): PeerProducerCloseBroadcastResponse {
        var participantId: String = ""
        var producerState: ProducerState? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participantId = STRING.decode(reader)
            // Each tag 2 is decoded on its own and assigned, so a second occurrence replaces the
            // first rather than being merged into it.
            2 -> producerState = ProducerState.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Fields whose tags never appeared keep their defaults: an empty string for the id and
        // null for the state.
        return PeerProducerCloseBroadcastResponse(
          participantId = participantId,
          producerState = producerState,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: PeerProducerCloseBroadcastResponse):
          PeerProducerCloseBroadcastResponse = PeerProducerCloseBroadcastResponse(
        participantId = value.participantId,
        producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
