/*
 * Defines an immutable proto3 message with a single plugin id string, together with the Wire
 * adapter that converts it to and from bytes. When the id is empty, nothing is written for it, so
 * an encoded message with no unknown fields has zero length, and decoding that empty input yields
 * a message with an empty id. Tags other than 1 are carried through unknownFields so they survive
 * re-encoding.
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

public class DisablePluginForRoomRequest(
  public val plugin_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisablePluginForRoomRequest, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  /**
   * Unknown-field bytes take part in equality, so a request decoded from input with extra tags
   * differs from one built directly with the same id.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisablePluginForRoomRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (plugin_id != other.plugin_id) return false
    return true
  }

  /**
   * The hash is cached after its first computation. A computed value of exactly zero cannot be
   * told apart from the not-yet-computed state and is recomputed on each call.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + plugin_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * The id is printed even when empty, giving for example DisablePluginForRoomRequest{plugin_id=}.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(plugin_id)}"""
    return result.joinToString(prefix = "DisablePluginForRoomRequest{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<DisablePluginForRoomRequest> = object :
        ProtoAdapter<DisablePluginForRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      DisablePluginForRoomRequest::class, 
      "type.googleapis.com/socket.plugin.DisablePluginForRoomRequest",
      Syntax.PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      public override fun encodedSize(value: DisablePluginForRoomRequest): Int {
        var size = value.unknownFields.size
        // For an id of "room" the size is 1 key byte + 1 length byte + 4 = 6. An empty id
        // contributes nothing.
        if (value.plugin_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.plugin_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: DisablePluginForRoomRequest) {
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
        writer.writeBytes(value.unknownFields)
      }

      // With only one known field, the reverse writer just has to put the unknown bytes before tag
      // 1, so that they come out after it in the final forward order.
      public override fun encode(writer: ReverseProtoWriter, value: DisablePluginForRoomRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.plugin_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.plugin_id)
      }

      public override fun decode(reader: ProtoReader): DisablePluginForRoomRequest {
        var plugin_id: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // The end of this message is signalled by -1. If tag 1 appears twice, the later string
          // replaces the earlier one.
          if (tag == -1) break
          when (tag) {
            1 -> plugin_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return DisablePluginForRoomRequest(
          plugin_id = plugin_id,
          unknownFields = unknownFields
        )
      }

      // Clears only the unknown-field bytes; the id is carried over unchanged.
      public override fun redact(`value`: DisablePluginForRoomRequest): DisablePluginForRoomRequest =
          DisablePluginForRoomRequest(
        plugin_id = value.plugin_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
