/*
 * Describes one room participant (peer and user identifiers, display name, the states of its
 * producers and its RTP capabilities) as a proto3 message, read and written through the companion
 * ADAPTER. decode collects tags into locals and then builds the instance; encodedSize and both
 * encode paths apply the same rules for what gets written. redact pushes redaction down into the
 * nested ProducerState and PeerRtpCapabilities messages. Unrecognised tags are held in
 * unknownFields and written back out unchanged.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import media2.PeerRtpCapabilities
import media2.ProducerState
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * peer_id and display_name fall back to empty strings, which are not sent. user_id and
 * capabilities use null to mean absent, so an empty user_id that is set explicitly is still sent.
 */
public class RoomParticipants(
  public val peer_id: String = "",
  producer_states: List<ProducerState> = emptyList(),
  public val display_name: String = "",
  public val user_id: String? = null,
  public val capabilities: PeerRtpCapabilities? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomParticipants, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Stored as an immutable copy, so the mutable list from decode, or a caller's list, cannot
   * change it afterwards.
   */
  public val producer_states: List<ProducerState> = immutableCopyOf("producer_states", producer_states)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RoomParticipants) return false
    if (unknownFields != other.unknownFields) return false
    if (peer_id != other.peer_id) return false
    // List equality compares the ProducerState elements in order, using each element's own equals.
    if (producer_states != other.producer_states) return false
    if (display_name != other.display_name) return false
    if (user_id != other.user_id) return false
    if (capabilities != other.capabilities) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is computed once and cached; a result of exactly 0 is indistinguishable from "not
    // yet computed" and is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_id.hashCode()
      result = result * 37 + producer_states.hashCode()
      result = result * 37 + display_name.hashCode()
      result = result * 37 + (user_id?.hashCode() ?: 0)
      result = result * 37 + (capabilities?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """peer_id=${sanitize(peer_id)}"""
    // Producer states print through their own toString, and only when there is at least one.
    if (producer_states.isNotEmpty()) result += """producer_states=$producer_states"""
    result += """display_name=${sanitize(display_name)}"""
    if (user_id != null) result += """user_id=${sanitize(user_id)}"""
    if (capabilities != null) result += """capabilities=$capabilities"""
    return result.joinToString(prefix = "RoomParticipants{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<RoomParticipants> = object : ProtoAdapter<RoomParticipants>(
      FieldEncoding.LENGTH_DELIMITED, 
      RoomParticipants::class, 
      "type.googleapis.com/media.edge.RoomParticipants", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: RoomParticipants): Int {
        var size = value.unknownFields.size
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peer_id)
        // Each ProducerState is written as its own length-delimited tag 2 entry, sized by
        // ProducerState.ADAPTER; an empty list adds 0.
        size += ProducerState.ADAPTER.asRepeated().encodedSizeWithTag(2, value.producer_states)
        if (value.display_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.display_name)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.user_id)
        // A null capabilities adds nothing; otherwise the nested message costs its own size plus a
        // key byte and a length prefix.
        size += PeerRtpCapabilities.ADAPTER.encodedSizeWithTag(5, value.capabilities)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RoomParticipants) {
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
        ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.producer_states)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.display_name)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.user_id)
        PeerRtpCapabilities.ADAPTER.encodeWithTag(writer, 5, value.capabilities)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are visited from 5 down to 1 after unknownFields, because the reverse writer builds
      // from the end; the result matches the forward encode byte for byte.
      override fun encode(writer: ReverseProtoWriter, value: RoomParticipants) {
        writer.writeBytes(value.unknownFields)
        PeerRtpCapabilities.ADAPTER.encodeWithTag(writer, 5, value.capabilities)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.user_id)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.display_name)
        ProducerState.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.producer_states)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
      }

      // Defaults match the constructor's, so absent tags leave fields empty or null.
      override fun decode(reader: ProtoReader): RoomParticipants {
        var peer_id: String = ""
        val producer_states = mutableListOf<ProducerState>()
        var display_name: String = ""
        var user_id: String? = null
        var capabilities: PeerRtpCapabilities? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer_id = ProtoAdapter.STRING.decode(reader)
            // Each tag 2 occurrence decodes one nested ProducerState and appends it in wire order.
            2 -> producer_states.add(ProducerState.ADAPTER.decode(reader))
            3 -> display_name = ProtoAdapter.STRING.decode(reader)
            4 -> user_id = ProtoAdapter.STRING.decode(reader)
            // If tag 5 appears more than once, the last decoded value replaces the earlier one and
            // the two are not merged.
            5 -> capabilities = PeerRtpCapabilities.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RoomParticipants(
          peer_id = peer_id,
          producer_states = producer_states,
          display_name = display_name,
          user_id = user_id,
          capabilities = capabilities,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses here: each ProducerState is swapped for its adapter's redacted form,
      // capabilities is redacted only when present, the string fields are copied as they are, and
      // unknownFields is cleared.
      override fun redact(value: RoomParticipants): RoomParticipants = RoomParticipants(
        peer_id = value.peer_id,
        producer_states = value.producer_states.redactElements(ProducerState.ADAPTER),
        display_name = value.display_name,
        user_id = value.user_id,
        capabilities = value.capabilities?.let(PeerRtpCapabilities.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
