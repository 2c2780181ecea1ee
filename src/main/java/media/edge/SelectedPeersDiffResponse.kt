/*
 * Wraps an ordered list of SelectedPeersDiffEntry messages as one immutable proto3 message, and
 * ADAPTER handles its wire form. Each entry is written as its own length-delimited record under
 * tag 1, and SelectedPeersDiffEntry.ADAPTER produces the bytes inside it. Decode appends every
 * tag-1 record to a list in the order it is read. An empty list writes no bytes and leaves the
 * entries field out of the text form.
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
import com.squareup.wire.internal.redactElements
import okio.ByteString

public class SelectedPeersDiffResponse(
  entries: List<SelectedPeersDiffEntry> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersDiffResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The list is copied into an immutable one, so neither the mutable list that decode builds nor a
   * caller's list can change the message afterwards.
   */
  public val entries: List<SelectedPeersDiffEntry> = immutableCopyOf("entries", entries)

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersDiffResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (entries != other.entries) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + entries.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out entirely, so a message with no entries prints as
    // SelectedPeersDiffResponse{}.
    if (entries.isNotEmpty()) result += """entries=$entries"""
    return result.joinToString(prefix = "SelectedPeersDiffResponse{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SelectedPeersDiffResponse> = object :
        ProtoAdapter<SelectedPeersDiffResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      SelectedPeersDiffResponse::class,
      "type.googleapis.com/media.edge.SelectedPeersDiffResponse",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: SelectedPeersDiffResponse): Int {
        var size = value.unknownFields.size
        // For each entry, the repeated adapter adds a tag byte, a length prefix and the entry's
        // own encoded size. An empty list adds zero.
        size += SelectedPeersDiffEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.entries)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SelectedPeersDiffResponse): Unit {
        SelectedPeersDiffEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`:
          SelectedPeersDiffResponse): Unit {
        // The unknown fields are written before the entries because the reverse writer puts
        // whatever it writes first at the end of the finished bytes.
        writer.writeBytes(value.unknownFields)
        SelectedPeersDiffEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries)
      }

      public override fun decode(reader: ProtoReader): SelectedPeersDiffResponse {
        val entries = mutableListOf<SelectedPeersDiffEntry>()
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          // Each tag-1 record decodes to exactly one entry and is appended, so entries keep their
          // wire order and duplicates are kept.
          1 -> entries.add(SelectedPeersDiffEntry.ADAPTER.decode(reader))
          else -> reader.readUnknownField(tag)
        }
        }
        return SelectedPeersDiffResponse(
          entries = entries,
          unknownFields = unknownFields
        )
      }

      // Redaction passes every entry through the entry adapter's redact, which drops each entry's
      // unknown fields as well as this message's own.
      override fun redact(value: SelectedPeersDiffResponse): SelectedPeersDiffResponse = SelectedPeersDiffResponse(
        entries = value.entries.redactElements(SelectedPeersDiffEntry.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
