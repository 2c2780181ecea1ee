/*
 * Carries a plugin id, a store name and a list of StoreKeys entries as a proto3 message (fields 1
 * and 2, and repeated field 3), plus unrecognised fields. The companion ADAPTER hands every entry
 * of field 3 to StoreKeys.ADAPTER for sizing, encoding, decoding and redaction, so everything
 * nested inside this message depends on that adapter.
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
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class PluginStoreDeleteKeysRequest(
  val pluginId: String = "",
  val storeName: String = "",
  deleteKeys: List<StoreKeys> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreDeleteKeysRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Stores the list through immutableCopyOf under the field name delete_keys. Every other member
   * reads this property, not the constructor argument.
   */
  val deleteKeys: List<StoreKeys> = immutableCopyOf("delete_keys", deleteKeys)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreDeleteKeysRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (storeName != other.storeName) return false
    // List equality compares the StoreKeys entries in order, so the same keys in a different order
    // are not equal.
    if (deleteKeys != other.deleteKeys) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + storeName.hashCode()
      result = result * 37 + deleteKeys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """store_name=${sanitize(storeName)}"""
    // Entries are printed through their own toString and are left out entirely when the list is
    // empty; the two strings go through sanitize.
    if (deleteKeys.isNotEmpty()) result += """delete_keys=$deleteKeys"""
    return result.joinToString(prefix = "PluginStoreDeleteKeysRequest{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    pluginId: String = this.pluginId,
    storeName: String = this.storeName,
    deleteKeys: List<StoreKeys> = this.deleteKeys,
    unknownFields: ByteString = this.unknownFields
  ): PluginStoreDeleteKeysRequest = PluginStoreDeleteKeysRequest(pluginId, storeName, deleteKeys,
      unknownFields)

  companion object {
    val ADAPTER: ProtoAdapter<PluginStoreDeleteKeysRequest> = object :
        ProtoAdapter<PluginStoreDeleteKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreDeleteKeysRequest::class, 
      "type.googleapis.com/socket.plugin.PluginStoreDeleteKeysRequest", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreDeleteKeysRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
        // Each entry is sized by StoreKeys.ADAPTER as a tag-3 length-delimited record: tag byte,
        // length prefix, then the entry's bytes. An empty list adds nothing, so no default check
        // is written.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.deleteKeys)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreDeleteKeysRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PluginStoreDeleteKeysRequest) {
        writer.writeBytes(value.unknownFields)
        // This is the reverse of the forward encode order, because this writer prepends. The bytes
        // come out as field 1, field 2, the entries, then the unknown fields.
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.deleteKeys)
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginStoreDeleteKeysRequest {
        var pluginId: String = ""
        var storeName: String = ""
        val deleteKeys = mutableListOf<StoreKeys>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> storeName = ProtoAdapter.STRING.decode(reader)
            // Each tag-3 field is decoded into a StoreKeys by its adapter and appended, so wire
            // order is kept. Tags 1 and 2 keep their last value.
            3 -> deleteKeys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreDeleteKeysRequest(
          pluginId = pluginId,
          storeName = storeName,
          deleteKeys = deleteKeys,
          unknownFields = unknownFields
        )
      }

      // Unlike the other requests here, redaction also reaches into each entry through
      // redactElements with StoreKeys.ADAPTER. What gets hidden inside an entry is therefore
      // decided by that adapter.
      override fun redact(`value`: PluginStoreDeleteKeysRequest): PluginStoreDeleteKeysRequest =
          value.copy(
        deleteKeys = value.deleteKeys.redactElements(StoreKeys.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
