/*
 * Defines an immutable proto3 message naming one plugin id and a list of peer id strings, together
 * with the Wire adapter that reads and writes it. It has the same shape and tags as the request
 * for disabling a plugin for peers, so identical field values give identical bytes, and the type
 * URL is what tells the two apart. The id is omitted when empty. The list is written as one tag-2
 * record per element, and on decode the records are appended in arrival order.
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

public class EnablePluginForPeersRequest(
  public val plugin_id: String = "",
  peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EnablePluginForPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * The constructor argument is passed through immutableCopyOf, so the stored list cannot be
   * modified and is not affected when the caller later changes its own list.
   */
  public val peer_ids: List<String> = immutableCopyOf("peer_ids", peer_ids)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * The peer lists must match in order and in length, including any duplicates, and the
   * unknown-field bytes must be identical too.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EnablePluginForPeersRequest) return false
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
      // The hash uses the list's ordered hash, so it changes whenever the order of elements
      // changes. It is computed once and then reused.
      result = result * 37 + peer_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // The peer entry appears only when the list is non-empty. plugin_id is always shown.
    if (peer_ids.isNotEmpty()) result += """peer_ids=${sanitize(peer_ids)}"""
    return result.joinToString(prefix = "EnablePluginForPeersRequest{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<EnablePluginForPeersRequest> = object :
        ProtoAdapter<EnablePluginForPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      EnablePluginForPeersRequest::class, 
      "type.googleapis.com/socket.plugin.EnablePluginForPeersRequest",
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      public override fun encodedSize(value: EnablePluginForPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        // No guard is needed here because an empty list sizes to 0. For ["a","bc"] the total is (1
        // + 1 + 1) + (1 + 1 + 2) = 7.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peer_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: EnablePluginForPeersRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: EnablePluginForPeersRequest) {
        writer.writeBytes(value.unknownFields)
        // The list is written before tag 1 here because the reverse writer prepends, which keeps
        // the list after plugin_id in the final bytes and preserves element order.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peer_ids)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      public override fun decode(reader: ProtoReader): EnablePluginForPeersRequest {
        var plugin_id: String = ""
        val peer_ids = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            // Each tag-2 record adds one element, so a list of size n needs n records. Records
            // interleaved with other tags still collect into one list.
            2 -> peer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return EnablePluginForPeersRequest(
          plugin_id = plugin_id,
          peer_ids = peer_ids,
          unknownFields = unknownFields
        )
      }

      // Keeps the id and the peer list; only the unknown-field bytes are discarded.
      public override fun redact(`value`: EnablePluginForPeersRequest): EnablePluginForPeersRequest =
          EnablePluginForPeersRequest(
        plugin_id = value.plugin_id,
        peer_ids = value.peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
