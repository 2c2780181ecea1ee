/*
 * Describes a proto3 request holding a plugin id, a store name and a list of StoreKeys, and turns
 * it into protobuf bytes and back through the ADAPTER in its companion. Instances are immutable
 * and can only be made through the constructor, because newBuilder throws. Writing goes through
 * encodedSize and then one of the two encode methods, and the two must agree on which fields are
 * written. decode rebuilds an instance and keeps any tags it does not recognise as unknownFields,
 * so they are written back out on the next encode.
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
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class PluginStoreGetKeysRequest(
  public val plugin_id: String = "",
  public val store_name: String = "",
  get_keys: List<StoreKeys> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreGetKeysRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * The property holds what immutableCopyOf returns for the constructor argument, not the argument
   * itself.
   */
  public val get_keys: List<StoreKeys> = immutableCopyOf("get_keys", get_keys)

  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreGetKeysRequest) return false
    // Unknown fields count toward equality, so two requests with the same known fields but
    // different unparsed tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    if (get_keys != other.get_keys) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class field, with 0 meaning "not computed yet"; a message
    // whose real hash comes out as 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      result = result * 37 + get_keys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    // An empty key list is left out of the text, while both strings are always shown, even when
    // empty.
    if (get_keys.isNotEmpty()) result += """get_keys=$get_keys"""
    return result.joinToString(", ", prefix = "PluginStoreGetKeysRequest{", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PluginStoreGetKeysRequest> = object :
        ProtoAdapter<PluginStoreGetKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreGetKeysRequest::class, 
      "type.googleapis.com/socket.plugin.PluginStoreGetKeysRequest", 
      Syntax.PROTO_3, 
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginStoreGetKeysRequest): Int {
        var size = value.unknownFields.size
        // Proto3 leaves out fields equal to their default, so an empty id adds nothing, while
        // "abc" adds 5 bytes: one tag byte, one length byte and three characters. These checks
        // must match encode exactly, or the length prefix will be wrong.
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        // Each StoreKeys element is written as its own tag-3 record, so an empty list adds zero
        // bytes.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.get_keys)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginStoreGetKeysRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.get_keys)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer back to front, so fields go in last-to-first here to
      // end up in the same order as the forward encode: tags 1, 2, 3, then the unknown bytes.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginStoreGetKeysRequest) {
        writer.writeBytes(value.unknownFields)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.get_keys)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreGetKeysRequest {
        var pluginId: String = ""
        var storeName: String = ""
        val getKeys = mutableListOf<StoreKeys>()
        // forEachTag reads tags until the message ends and returns the bytes of every tag handed
        // to readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a string tag arrives twice, the later value replaces the earlier one, while tag 3
            // appends, which keeps the keys in wire order.
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> storeName = ProtoAdapter.STRING.decode(reader)
            3 -> getKeys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreGetKeysRequest(
          plugin_id = pluginId,
          store_name = storeName,
          get_keys = getKeys,
          unknownFields = unknownFields
        )
      }

      // Both strings are kept, each key element is redacted through StoreKeys.ADAPTER, and unknown
      // fields are dropped.
      override fun redact(`value`: PluginStoreGetKeysRequest): PluginStoreGetKeysRequest =
          PluginStoreGetKeysRequest(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        get_keys = value.get_keys.redactElements(StoreKeys.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
