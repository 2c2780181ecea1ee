/*
 * Holds a plugin event aimed at a list of peers as a proto3 message: a plugin id, repeated peer
 * ids and an opaque byte payload, plus any fields the decoder did not recognise. The companion
 * ADAPTER converts instances to wire bytes and back. Its size method, both encode methods and
 * decode must agree on field numbers 1, 2 and 3. Instances are read-only; changed values are
 * derived through copy.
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

class PluginEventToPeersRequest(
  val pluginId: String = "",
  peerIds: List<String> = emptyList(),
  val pluginData: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginEventToPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * The constructor argument is passed through Wire's immutableCopyOf under the proto field name
   * peer_ids, and equals, hashCode and the adapter all read this property rather than the
   * argument.
   */
  val peerIds: List<String> = immutableCopyOf("peer_ids", peerIds)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginEventToPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pluginId != other.pluginId) return false
    if (peerIds != other.peerIds) return false
    if (pluginData != other.pluginData) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pluginId.hashCode()
      result = result * 37 + peerIds.hashCode()
      result = result * 37 + pluginData.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """plugin_id=${sanitize(pluginId)}"""
    // An empty peer list is left out of the text, while plugin_id and plugin_data always appear.
    if (peerIds.isNotEmpty()) result += """peer_ids=${sanitize(peerIds)}"""
    result += """plugin_data=$pluginData"""
    return result.joinToString(prefix = "PluginEventToPeersRequest{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    pluginId: String = this.pluginId,
    peerIds: List<String> = this.peerIds,
    pluginData: ByteString = this.pluginData,
    unknownFields: ByteString = this.unknownFields
  ): PluginEventToPeersRequest = PluginEventToPeersRequest(pluginId, peerIds, pluginData,
      unknownFields)

  companion object {
    val ADAPTER: ProtoAdapter<PluginEventToPeersRequest> = object :
        ProtoAdapter<PluginEventToPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginEventToPeersRequest::class, 
      "type.googleapis.com/socket.plugin.PluginEventToPeersRequest", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      // Must add up to exactly what encode writes. Example: pluginId "ab" costs 1 tag byte, 1
      // length byte and 2 data bytes, so 4. An empty id or payload adds nothing, because proto3
      // omits default values.
      override fun encodedSize(value: PluginEventToPeersRequest): Int {
        var size = value.unknownFields.size
        if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
        // No default check is needed because an empty list adds no bytes; each peer id is sized as
        // its own tag-2 entry.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.peerIds)
        if (value.pluginData != ByteString.EMPTY) size +=
            ProtoAdapter.BYTES.encodedSizeWithTag(3, value.pluginData)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginEventToPeersRequest) {
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.pluginData)
        writer.writeBytes(value.unknownFields)
      }

      // Fields go last to first because this writer prepends. The final bytes therefore match the
      // forward encode: field 1, each peer as field 2, field 3, then the unknown fields.
      override fun encode(writer: ReverseProtoWriter, value: PluginEventToPeersRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.pluginData)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.peerIds)
        if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
      }

      override fun decode(reader: ProtoReader): PluginEventToPeersRequest {
        var pluginId: String = ""
        val peerIds = mutableListOf<String>()
        var pluginData: ByteString = ByteString.EMPTY
        // forEachTag visits each field and returns the bytes of every field handed to
        // readUnknownField as unknownFields. A repeated tag 1 or 3 overwrites the earlier value,
        // so ids "a" then "b" give pluginId "b". Each tag 2 appends one peer.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginId = ProtoAdapter.STRING.decode(reader)
            2 -> peerIds.add(ProtoAdapter.STRING.decode(reader))
            3 -> pluginData = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginEventToPeersRequest(
          pluginId = pluginId,
          peerIds = peerIds,
          pluginData = pluginData,
          unknownFields = unknownFields
        )
      }

      // Redaction only drops unknown fields; the id, peers and payload stay as they are.
      override fun redact(`value`: PluginEventToPeersRequest): PluginEventToPeersRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
