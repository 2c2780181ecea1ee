/*
 * Defines a proto3 request message made of a plugin id and a staggered flag, with a Wire adapter
 * that serializes it. ADAPTER sizes the message, writes it in forward or reverse order, decodes it
 * field by field while keeping unrecognised tags as unknownFields, and redacts it by dropping
 * those unknown bytes. equals, hashCode and toString cover both fields together with the unknown
 * bytes.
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

class RemovePluginRequest(
    val plugin_id: String = "",
    val staggered: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<RemovePluginRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RemovePluginRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    // Two requests are equal only when their unknown bytes also match, so copies decoded from
    // different wire data can differ even when both fields are the same.
    if (staggered != other.staggered) return false
    return true
  }

  override fun hashCode(): Int {
    // A zero in the cached value forces the hash to be computed again, and the result is stored
    // back in the cache for later calls.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + staggered.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    // staggered is printed even when it is false, unlike the encoder, which omits it at that
    // value.
    result += """staggered=$staggered"""
    return result.joinToString(prefix = "RemovePluginRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<RemovePluginRequest> = object : ProtoAdapter<RemovePluginRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      RemovePluginRequest::class, 
      "type.googleapis.com/socket.plugin.RemovePluginRequest", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: RemovePluginRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        // A false flag is the proto3 default and is not written, while true adds 2 bytes: one tag
        // byte and one varint byte.
        if (value.staggered != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.staggered)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RemovePluginRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.staggered != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer needs the fields in descending tag order, after the unknown bytes, so
      // that the final output matches the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: RemovePluginRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.staggered != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      override fun decode(reader: ProtoReader): RemovePluginRequest {
        var plugin_id = ""
        var staggered = false
        // Fields that are missing keep their defaults, so an empty input decodes to an empty
        // plugin_id and staggered set to false.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> staggered = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RemovePluginRequest(
          plugin_id = plugin_id,
          staggered = staggered,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared, and plugin_id and staggered pass through unchanged.
      override fun redact(value: RemovePluginRequest): RemovePluginRequest = RemovePluginRequest(
        plugin_id = value.plugin_id,
        staggered = value.staggered,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
