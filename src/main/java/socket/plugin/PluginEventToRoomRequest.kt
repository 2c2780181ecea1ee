/*
 * Holds a plugin event for a room as a proto3 message with two fields, a plugin id (field 1) and
 * an opaque byte payload (field 2), plus any unrecognised fields kept from decoding. The companion
 * ADAPTER sizes, encodes and decodes it, and its methods must agree on those field numbers. copy
 * is the way to derive a changed instance.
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

class PluginEventToRoomRequest(
  val pluginId: String = "",
  val pluginData: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginEventToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * The message's builder type is Nothing, so no builder exists. This throws if it is ever
   * reached, and the hidden deprecation keeps Kotlin code from calling it; use copy or the
   * constructor instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginEventToRoomRequest) return false
    // Unrecognised fields count toward equality, so two requests with an equal id and payload
    // differ if only one of them kept extra wire fields.
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (pluginData != other.pluginData) return false
    return true
  }

  override fun hashCode(): Int {
    // A stored value of 0 means the hash has not been computed yet. Fields are folded in as result
    // * 37 + next, and the sum is cached in the base class. A hash that truly works out to 0 is
    // recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + pluginData.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    result += """plugin_data=$pluginData"""
    return result.joinToString(prefix = "PluginEventToRoomRequest{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    pluginId: String = this.pluginId,
    pluginData: ByteString = this.pluginData,
    unknownFields: ByteString = this.unknownFields
  ): PluginEventToRoomRequest = PluginEventToRoomRequest(pluginId, pluginData,
      unknownFields)

  companion object {
    val ADAPTER: ProtoAdapter<PluginEventToRoomRequest> = object :
        ProtoAdapter<PluginEventToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginEventToRoomRequest::class, 
      "type.googleapis.com/socket.plugin.PluginEventToRoomRequest", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: PluginEventToRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        // Field 2 here is the payload, whereas in the peers request it holds peer ids. Example: a
        // 3-byte payload costs 1 tag byte, 1 length byte and 3 data bytes, so 5.
        if (value.pluginData != ByteString.EMPTY) size +=
            ProtoAdapter.BYTES.encodedSizeWithTag(2, value.pluginData)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginEventToRoomRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PluginEventToRoomRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.pluginData)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginEventToRoomRequest {
        var pluginId: String = ""
        var pluginData: ByteString = ByteString.EMPTY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            // A later occurrence of a tag replaces the earlier one. Tags other than 1 and 2 are
            // collected by forEachTag and returned as unknownFields.
            2 -> pluginData = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginEventToRoomRequest(
          pluginId = pluginId,
          pluginData = pluginData,
          unknownFields = unknownFields
        )
      }

      override fun redact(`value`: PluginEventToRoomRequest): PluginEventToRoomRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
