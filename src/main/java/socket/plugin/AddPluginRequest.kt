/*
 * Defines an immutable proto3 message that carries a plugin id string and a staggered flag,
 * together with the Wire adapter that sizes, writes, reads and redacts it. Encoding leaves out
 * fields that hold their defaults, so an empty id and a false flag add no bytes beyond any stored
 * unknown fields. Decoding starts from those same defaults, so an omitted field reads back as the
 * value it had before encoding. Bytes for tags this message does not define are kept in
 * unknownFields and written back out unchanged.
 */
package socket.plugin

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class AddPluginRequest(
  public val plugin_id: String = "",
  public val staggered: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddPluginRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Equality also requires identical unknown-field bytes, so two requests with the same id and
   * flag but different extra tags are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AddPluginRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (staggered != other.staggered) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and cached in the base-class field, where zero means not yet
    // computed; a message whose hash is really zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + staggered.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """staggered=$staggered"""
    return result.joinToString(prefix = "AddPluginRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<AddPluginRequest> = object : ProtoAdapter<AddPluginRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      AddPluginRequest::class, 
      "type.googleapis.com/socket.plugin.AddPluginRequest",
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      // Must match encode exactly. Example: plugin_id "abc" costs 1 key byte + 1 length byte + 3 =
      // 5, and staggered true costs 1 key + 1 value = 2, giving 7 plus the unknown-field length.
      public override fun encodedSize(value: AddPluginRequest): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.staggered != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.staggered)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: AddPluginRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.staggered != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its output from the end, so fields go in the opposite order
      // (unknown bytes, then tag 2, then tag 1) to yield the same byte sequence as the forward
      // encoder.
      public override fun encode(writer: ReverseProtoWriter, value: AddPluginRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.staggered != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.staggered)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      public override fun decode(reader: ProtoReader): AddPluginRequest {
        var plugin_id: String = ""
        var staggered: Boolean = false
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          // A tag that repeats overwrites the earlier value, so the last occurrence wins. Any
          // other tag is copied into the unknown-field buffer instead of causing a failure.
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> staggered = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return AddPluginRequest(
          plugin_id = plugin_id,
          staggered = staggered,
          unknownFields = unknownFields
        )
      }

      // Both known fields are kept as they are; only the unknown-field bytes are dropped.
      public override fun redact(`value`: AddPluginRequest): AddPluginRequest = AddPluginRequest(
        plugin_id = value.plugin_id,
        staggered = value.staggered,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
