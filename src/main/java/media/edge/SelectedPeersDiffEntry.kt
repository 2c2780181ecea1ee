/*
 * Pairs a peer id with an integer priority as one immutable proto3 message.
 * SelectedPeersDiffResponse carries lists of these and sizes, writes and reads each element
 * through this type's ADAPTER. Both fields stay off the wire at their defaults, an empty id and a
 * priority of zero, and decode gives back those defaults when they are absent. Unknown tags are
 * kept as raw bytes and written back after the known fields.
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

public class SelectedPeersDiffEntry(
  peer_id: String = "",
  priority: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersDiffEntry, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists for this type, so entries are made only through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public val peer_id: String = peer_id

  public val priority: Int = priority

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersDiffEntry) return false
    if (unknownFields != other.unknownFields) return false
    if (peer_id != other.peer_id) return false
    if (priority != other.priority) return false
    return true
  }

  /**
   * Zero in the cache means the hash isn't computed yet. The unknown fields, the id and then the
   * priority are mixed in that order, each step multiplying by 37.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_id.hashCode()
      result = result * 37 + priority.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Only the string id goes through sanitize, which escapes separator characters. The priority
    // is printed as a plain number.
    result += """peer_id=${sanitize(peer_id)}"""
    result += """priority=$priority"""
    return result.joinToString(prefix = "SelectedPeersDiffEntry{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SelectedPeersDiffEntry> = object :
        ProtoAdapter<SelectedPeersDiffEntry>(
      FieldEncoding.LENGTH_DELIMITED,
      SelectedPeersDiffEntry::class,
      "type.googleapis.com/media.edge.SelectedPeersDiffEntry",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: SelectedPeersDiffEntry): Int {
        var size = value.unknownFields.size
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peer_id)
        // Priority is written as an INT32 varint. A value of 5 under tag 2 takes two bytes, while
        // a negative priority is sign-extended to ten varint bytes, so it costs eleven bytes with
        // its tag.
        if (value.priority != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.priority)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SelectedPeersDiffEntry): Unit {
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
        if (value.priority != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.priority)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`:
          SelectedPeersDiffEntry): Unit {
        // The reverse writer places the unknown fields first so they end up last. It then takes
        // the tags from high to low, which mirrors the forward order.
        writer.writeBytes(value.unknownFields)
        if (value.priority != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.priority)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
      }

      public override fun decode(reader: ProtoReader): SelectedPeersDiffEntry {
        var peer_id: String = ""
        var priority: Int = 0
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          1 -> peer_id = ProtoAdapter.STRING.decode(reader)
          // If a tag is repeated, the later value replaces the earlier one.
          2 -> priority = ProtoAdapter.INT32.decode(reader)
          else -> reader.readUnknownField(tag)
        }
        }
        return SelectedPeersDiffEntry(
          peer_id = peer_id,
          priority = priority,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps the id and the priority and clears only the unknown field bytes.
      override fun redact(value: SelectedPeersDiffEntry): SelectedPeersDiffEntry = SelectedPeersDiffEntry(
        peer_id = value.peer_id,
        priority = value.priority,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
