/*
 * Defines an immutable proto3 message that pairs one plugin id with a list of peer id strings,
 * together with its Wire adapter. The id is written as tag 1 only when it is non-empty. Each peer
 * id is written as its own tag-2 record in list order, and reading appends every tag-2 record in
 * the order it arrives. Unrecognized tags survive a decode-encode round trip through
 * unknownFields, and redact drops only those bytes.
 */
package socket.plugin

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

public class DisablePluginForPeersRequest(
  public val plugin_id: String = "",
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Stored through immutableCopyOf, so the message holds its own unmodifiable list and later
   * changes to the caller's list do not show through.
   */
  public val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Lists compare element by element in order, so the same peers in a different order, or with a
   * duplicate, make the requests unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginForPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (peer_ids != other.peer_ids) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      // The list hash depends on element order, which keeps it consistent with equals. The result
      // is cached like the other fields' hashes.
      result = result * 37 + peer_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // An empty peer list is left out of the text entirely, while plugin_id is always printed, even
    // when it is empty.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    return result.joinToString(prefix = "DisablePluginForPeersRequest{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<DisablePluginForPeersRequest> =
        object : ProtoAdapter<DisablePluginForPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      DisablePluginForPeersRequest::class, 
      "type.googleapis.com/socket.plugin.DisablePluginForPeersRequest",
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      public override fun encodedSize(value: DisablePluginForPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        // The repeated adapter sums one key-and-length record per element. An empty list adds 0,
        // and ["p1","p2"] adds 2 × (1 + 1 + 2) = 8.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peer_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: DisablePluginForPeersRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: DisablePluginForPeersRequest) {
        writer.writeBytes(value.unknownFields)
        // In reverse order the list goes before tag 1, so that the forward bytes still place
        // plugin_id first, as the other encoder does.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      public override fun decode(reader: ProtoReader): DisablePluginForPeersRequest {
        var plugin_id: String = ""
        val peer_ids = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            // Each occurrence appends, so duplicates and the original order are kept. Tag-2
            // records that are split apart by other tags still gather into one list.
            2 -> peer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return DisablePluginForPeersRequest(
          plugin_id = plugin_id,
          peer_ids = peer_ids,
          unknownFields = unknownFields
        )
      }

      // Peer ids are kept unchanged; only the unknown-field bytes are cleared.
      public override fun redact(`value`: DisablePluginForPeersRequest): DisablePluginForPeersRequest
          = DisablePluginForPeersRequest(
        plugin_id = value.plugin_id,
        peer_ids = value.peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
