/*
 * Defines a proto3 message that carries a plugin id, a store name and a repeated list of
 * PluginStoreItem, plus the Wire adapter that converts it to and from protobuf bytes. Everything
 * goes through ADAPTER: encodedSize measures the fields, one of the two encode methods writes
 * them, decode rebuilds an instance tag by tag, and redact drops unknown fields while redacting
 * each item through PluginStoreItem.ADAPTER. Builders are not available, so callers construct
 * instances with named arguments.
 */
package socket.plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class PluginStoreResponse(
    val plugin_id: String = "",
    val store_name: String = "",
    store_items: List<PluginStoreItem> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The property holds the result of immutableCopyOf over the constructor argument, and equals,
   * hashCode, toString and the adapter all read this property rather than the parameter.
   */
  val store_items: List<PluginStoreItem> = immutableCopyOf("store_items", store_items)

  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    if (store_items != other.store_items) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode is the cache kept by Message, and zero means "not computed yet", so a hash
    // that happens to come out as zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      result = result * 37 + store_items.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    // Both strings are always printed, even when empty, but an empty item list is left out.
    if (store_items.isNotEmpty()) result += """store_items=$store_items"""
    return result.joinToString(prefix = "PluginStoreResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreResponse> = object :
        ProtoAdapter<PluginStoreResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreResponse::class, 
      "type.googleapis.com/socket.plugin.PluginStoreResponse", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreResponse): Int {
        var size = value.unknownFields.size
        // Proto3 skips scalars that hold their default value, so an empty string adds nothing,
        // while plugin_id "abc" adds 5 bytes: one tag byte, one length byte and three characters.
        // The repeated field needs no check because an empty list sizes to zero.
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        size += PluginStoreItem.ADAPTER.asRepeated().encodedSizeWithTag(3, value.store_items)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreResponse) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        PluginStoreItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.store_items)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so unknown fields come first and tags go
      // in descending order, which gives the same byte layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PluginStoreResponse) {
        writer.writeBytes(value.unknownFields)
        PluginStoreItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.store_items)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreResponse {
        var plugin_id = ""
        var store_name = ""
        val store_items = mutableListOf<PluginStoreItem>()
        // forEachTag returns the raw bytes of the tags that were skipped. A repeated tag 1 or 2
        // keeps the last value read, while each tag 3 occurrence appends one item in wire order.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> store_name = ProtoAdapter.STRING.decode(reader)
            3 -> store_items.add(PluginStoreItem.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreResponse(
          plugin_id = plugin_id,
          store_name = store_name,
          store_items = store_items,
          unknownFields = unknownFields
        )
      }

      // Both strings are kept unchanged, and only the nested items and the unknown fields are
      // affected.
      override fun redact(value: PluginStoreResponse): PluginStoreResponse = PluginStoreResponse(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        store_items = value.store_items.map { PluginStoreItem.ADAPTER.redact(it) },
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
