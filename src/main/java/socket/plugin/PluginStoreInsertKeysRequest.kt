/*
 * Describes a proto3 request that carries a plugin id, a store name and a list of StoreKeys to
 * insert, with a companion ADAPTER that measures, writes, reads and redacts it. Values are fixed
 * at construction, because newBuilder always throws. A caller sizes the message with encodedSize
 * before writing it with either encode overload, and the two must skip the same default fields.
 * decode fills locals from the tags it meets and builds the request once the input ends, keeping
 * unrecognised tags so that re-encoding does not lose them.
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

public class PluginStoreInsertKeysRequest(
  public val plugin_id: String = "",
  public val store_name: String = "",
  insert_keys: List<StoreKeys> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreInsertKeysRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * insert_keys is set from immutableCopyOf applied to the constructor argument rather than from
   * the argument directly.
   */
  public val insert_keys: List<StoreKeys> = immutableCopyOf("insert_keys", insert_keys)

  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreInsertKeysRequest) return false
    // Unparsed tag bytes take part in the comparison, so a request decoded from a newer sender can
    // differ from one built locally with the same known fields.
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (store_name != other.store_name) return false
    if (insert_keys != other.insert_keys) return false
    return true
  }

  override fun hashCode(): Int {
    // A result of 0 from the base class field means nothing is cached yet; otherwise the stored
    // value is returned without rehashing the list.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + store_name.hashCode()
      result = result * 37 + insert_keys.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """store_name=${sanitize(store_name)}"""
    // The key list appears only when it has elements, and the strings are passed through sanitize.
    if (insert_keys.isNotEmpty()) result += """insert_keys=$insert_keys"""
    return result.joinToString(", ", prefix = "PluginStoreInsertKeysRequest{", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PluginStoreInsertKeysRequest> = object :
        ProtoAdapter<PluginStoreInsertKeysRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreInsertKeysRequest::class, 
      "type.googleapis.com/socket.plugin.PluginStoreInsertKeysRequest", 
      Syntax.PROTO_3, 
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginStoreInsertKeysRequest): Int {
        var size = value.unknownFields.size
        // Empty strings are the proto3 default and are not written; a 3-character id costs 1 tag
        // byte + 1 length byte + 3 = 5 bytes.
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.store_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.store_name)
        // The list size is the sum over its elements, each with its own tag and length, and is 0
        // for an empty list.
        size += StoreKeys.ADAPTER.asRepeated().encodedSizeWithTag(3, value.insert_keys)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginStoreInsertKeysRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.insert_keys)
        writer.writeBytes(value.unknownFields)
      }

      // This writer builds bytes from the end backward, so unknown fields come first here and tag
      // 1 last, giving the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginStoreInsertKeysRequest) {
        writer.writeBytes(value.unknownFields)
        StoreKeys.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.insert_keys)
        if (value.store_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.store_name)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): PluginStoreInsertKeysRequest {
        var pluginId: String = ""
        var storeName: String = ""
        val insertKeys = mutableListOf<StoreKeys>()
        // Each pass handles one tag; anything outside 1 to 3 goes to readUnknownField, and
        // forEachTag returns those bytes once the message ends.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> storeName = ProtoAdapter.STRING.decode(reader)
            // Every tag-3 record adds one element, so repeated records build the list in the order
            // they were received.
            3 -> insertKeys.add(StoreKeys.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreInsertKeysRequest(
          plugin_id = pluginId,
          store_name = storeName,
          insert_keys = insertKeys,
          unknownFields = unknownFields
        )
      }

      // The result keeps the ids, passes each element through StoreKeys.ADAPTER for redaction, and
      // empties unknownFields.
      override fun redact(`value`: PluginStoreInsertKeysRequest): PluginStoreInsertKeysRequest =
          PluginStoreInsertKeysRequest(
        plugin_id = value.plugin_id,
        store_name = value.store_name,
        insert_keys = value.insert_keys.redactElements(StoreKeys.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
