/*
 * Models a protobuf broadcast message made of a type string, a raw byte payload, an unsigned
 * 64-bit timestamp and a repeated list of peer ids, and gives Wire an adapter for it. The adapter
 * skips scalar fields that hold their proto3 defaults, writes one tag per peer id, and keeps
 * unrecognised tags as unknown bytes. Both encoders write those bytes back on re-encode. equals
 * and hashCode cover all four fields and the unknown bytes.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class BroadcastMessage(
  public val type: String = "",
  public val payload: ByteString = ByteString.EMPTY,
  public val timestamp: Long = 0L,
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<BroadcastMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * The caller's list is copied into an immutable list, so later changes to the list passed in do
   * not change this message.
   */
  public val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  // Required by Message; this message has no builder.
  public override fun newBuilder(): Nothing =
      throw AssertionError("Builders are not available for this message")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is BroadcastMessage) return false
    if (unknownFields != other.unknownFields) return false
    if (type != other.type) return false
    if (payload != other.payload) return false
    if (timestamp != other.timestamp) return false
    if (peer_ids != other.peer_ids) return false
    return true
  }

  /**
   * The base class caches the hash, with 0 meaning not yet computed, so the payload bytes and the
   * peer list are hashed once per instance.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + type.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + timestamp.hashCode()
      result = result * 37 + peer_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """type=${sanitize(type)}"""
    result += """payload=$payload"""
    result += """timestamp=$timestamp"""
    // An empty peer list is left out, while type, payload and timestamp always print, even at
    // their defaults.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    return result.joinToString(prefix = "BroadcastMessage{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<BroadcastMessage> = object :
        ProtoAdapter<BroadcastMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      BroadcastMessage::class, 
      "type.googleapis.com/socket.room.BroadcastMessage", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: BroadcastMessage): Int {
        var size = value.unknownFields.size
        if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
        // An empty payload is skipped, giving 0 bytes; a non-empty one costs a tag, a length
        // prefix and its bytes.
        if (value.payload != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2,
            value.payload)
        // A timestamp of 0 is not written and decodes back as 0, so 0 cannot be told apart from an
        // absent timestamp.
        if (value.timestamp != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(3, value.timestamp)
        // An empty list adds nothing, and each peer id pays for its own tag, so three ids mean
        // three tagged strings.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.peer_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: BroadcastMessage): Unit {
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.payload)
        if (value.timestamp != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.timestamp)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing fields from tag 4 down to tag 1 produces
      // the forward encoder's byte order.
      public override fun encode(writer: ReverseProtoWriter, `value`: BroadcastMessage): Unit {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.peer_ids)
        if (value.timestamp != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.timestamp)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.payload)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
      }

      public override fun decode(reader: ProtoReader): BroadcastMessage {
        var type: String = ""
        var payload: ByteString = ByteString.EMPTY
        var timestamp: Long = 0L
        val peer_ids = mutableListOf<String>()
        // Scalar tags overwrite their variable when repeated, so the last one wins, while each tag
        // 4 appends a peer id in wire order and keeps duplicates.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> type = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.BYTES.decode(reader)
            3 -> timestamp = ProtoAdapter.UINT64.decode(reader)
            4 -> peer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return BroadcastMessage(
          type = type,
          payload = payload,
          timestamp = timestamp,
          peer_ids = peer_ids,
          unknownFields = unknownFields
        )
      }

      // All declared fields, the payload included, are copied unchanged; only the unknown bytes
      // are dropped.
      public override fun redact(`value`: BroadcastMessage): BroadcastMessage = BroadcastMessage(
        type = value.type,
        payload = value.payload,
        timestamp = value.timestamp,
        peer_ids = value.peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
