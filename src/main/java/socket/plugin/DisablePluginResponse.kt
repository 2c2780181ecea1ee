/*
 * Defines an immutable proto3 message that reports a plugin id together with a disabled_by string,
 * with its Wire adapter for sizing, encoding, decoding and redaction. Both fields are strings
 * whose empty value is the default, so neither is written when empty and both read back as empty
 * when absent. The sizing and both encoders apply the same empty-string checks, which keeps the
 * measured length equal to the bytes produced. Extra tags are preserved in unknownFields.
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

public class DisablePluginResponse(
  public val plugin_id: String = "",
  public val disabled_by: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginResponse, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Equality compares the unknown-field bytes first, then both strings. Any difference among the
   * three makes the messages unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    if (disabled_by != other.disabled_by) return false
    return true
  }

  /**
   * Combines the unknown-field hash, then plugin_id, then disabled_by, multiplying by 37 at each
   * step, so swapping the two strings generally changes the hash. The result is cached after the
   * first call.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      result = result * 37 + disabled_by.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Both strings are printed even when they are empty, so the text always shows two entries.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    result += """disabled_by=${sanitize(disabled_by)}"""
    return result.joinToString(prefix = "DisablePluginResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<DisablePluginResponse> = object :
        ProtoAdapter<DisablePluginResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      DisablePluginResponse::class, 
      "type.googleapis.com/socket.plugin.DisablePluginResponse",
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      // Example: plugin_id "x" and disabled_by "" give 1 + 1 + 1 = 3 bytes. The empty disabled_by
      // adds nothing, matching its omission in encode.
      public override fun encodedSize(value: DisablePluginResponse): Int {
        var size = value.unknownFields.size
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        if (value.disabled_by != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.disabled_by)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: DisablePluginResponse) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        if (value.disabled_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.disabled_by)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written highest tag first because the reverse writer prepends, so the finished
      // bytes list tag 1 before tag 2.
      public override fun encode(writer: ReverseProtoWriter, value: DisablePluginResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.disabled_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.disabled_by)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      public override fun decode(reader: ProtoReader): DisablePluginResponse {
        var plugin_id: String = ""
        var disabled_by: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          // Strings are read in whatever order their tags appear. If a tag repeats, the last value
          // is kept, and unrecognized tags are buffered rather than rejected.
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            2 -> disabled_by = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return DisablePluginResponse(
          plugin_id = plugin_id,
          disabled_by = disabled_by,
          unknownFields = unknownFields
        )
      }

      // The two strings stay as they are; only the unknown-field bytes are removed.
      public override fun redact(`value`: DisablePluginResponse): DisablePluginResponse =
          DisablePluginResponse(
        plugin_id = value.plugin_id,
        disabled_by = value.disabled_by,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
