/*
 * Carries only a plugin id (field 1) and a store name (field 2) as a proto3 message, plus
 * unrecognised fields kept from decoding. The companion ADAPTER encodes, sizes and decodes it, and
 * copy rebuilds a changed instance. equals and hashCode compare unknownFields along with both
 * strings.
 */
package socket.plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class PluginStoreDeleteRequest(
  val pluginId: String = "",
  val storeName: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginStoreDeleteRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreDeleteRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (storeName != other.storeName) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + storeName.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // sanitize is applied to each string before it goes into the text, and both fields appear even
    // when empty.
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """store_name=${sanitize(storeName)}"""
    return result.joinToString(prefix = "PluginStoreDeleteRequest{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    pluginId: String = this.pluginId,
    storeName: String = this.storeName,
    unknownFields: ByteString = this.unknownFields
  ): PluginStoreDeleteRequest = PluginStoreDeleteRequest(pluginId, storeName, unknownFields)

  companion object {
    // The adapter is set up for a length-delimited message of this class, with proto3 syntax and
    // its source file socket/plugin.proto. The type URL is the name used when the message is
    // packed into google.protobuf.Any.
    val ADAPTER: ProtoAdapter<PluginStoreDeleteRequest> = object :
        ProtoAdapter<PluginStoreDeleteRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreDeleteRequest::class, 
      "type.googleapis.com/socket.plugin.PluginStoreDeleteRequest", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginStoreDeleteRequest): Int {
        var size = value.unknownFields.size
        // Only non-empty strings cost bytes. Example: pluginId "p1" and an empty storeName give 1
        // + 1 + 2 = 4, plus the unknown-field bytes.
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        if (value.storeName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.storeName)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginStoreDeleteRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        // Unknown fields are written after the known ones, so they survive a decode and re-encode
        // round trip.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PluginStoreDeleteRequest) {
        writer.writeBytes(value.unknownFields)
        // Field 2 comes before field 1 because the reverse writer prepends, so the output order
        // matches the forward encode.
        if (value.storeName != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.storeName)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginStoreDeleteRequest {
        var pluginId: String = ""
        var storeName: String = ""
        // A field repeated on the wire keeps its last value, and tags other than 1 and 2 end up in
        // unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> storeName = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreDeleteRequest(
          pluginId = pluginId,
          storeName = storeName,
          unknownFields = unknownFields
        )
      }

      // Redaction empties the unknown fields and keeps both strings.
      override fun redact(`value`: PluginStoreDeleteRequest): PluginStoreDeleteRequest =
          value.copy(unknownFields = ByteString.EMPTY)
    }
  }
}
