/*
 * Describes one stored entry as a proto3 message, with a timestamp string, a peer id, a store key
 * and a raw byte payload, and provides the companion ADAPTER that converts it to and from protobuf
 * bytes. The class has no builder, so every value comes from the constructor or from decode.
 * encodedSize predicts the byte count that the encode overloads produce, skipping every field left
 * at its default, and decode reverses this. Any field numbers it does not know are kept in
 * unknownFields and are written back unchanged.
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

public class PluginStoreItem(
  public val timestamp: String = "",
  public val peer_id: String = "",
  public val store_key: String = "",
  public val payload: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginStoreItem, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginStoreItem) return false
    // Fields are compared one by one after the unknown bytes; a single difference, including in
    // payload, makes the items unequal.
    if (unknownFields != other.unknownFields) return false
    if (timestamp != other.timestamp) return false
    if (peer_id != other.peer_id) return false
    if (store_key != other.store_key) return false
    if (payload != other.payload) return false
    return true
  }

  override fun hashCode(): Int {
    // The computed hash is stored in the base class field and reused; when the combined value is 0
    // it is not kept, and each call repeats the work.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field folds in as result * 37 + hash, so the same values in a different order of
      // fields give a different hash.
      result = result * 37 + timestamp.hashCode()
      result = result * 37 + peer_id.hashCode()
      result = result * 37 + store_key.hashCode()
      result = result * 37 + payload.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """timestamp=${sanitize(timestamp)}"""
    result += """peer_id=${sanitize(peer_id)}"""
    result += """store_key=${sanitize(store_key)}"""
    // payload is printed through ByteString's own toString, not through sanitize like the strings.
    result += """payload=$payload"""
    return result.joinToString(", ", prefix = "PluginStoreItem{", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<PluginStoreItem> = object : ProtoAdapter<PluginStoreItem>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginStoreItem::class, 
      "type.googleapis.com/socket.plugin.PluginStoreItem", 
      Syntax.PROTO_3, 
      null,
      "socket/plugin.proto"
    ) {
      override fun encodedSize(`value`: PluginStoreItem): Int {
        var size = value.unknownFields.size
        if (value.timestamp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.timestamp)
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.peer_id)
        if (value.store_key != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.store_key)
        // An empty payload is the proto3 default and costs nothing; a 200-byte payload costs 1 tag
        // byte + 2 length bytes (200 needs two varint bytes) + 200 = 203.
        if (value.payload != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PluginStoreItem) {
        if (value.timestamp != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.timestamp)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.peer_id)
        if (value.store_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.store_key)
        // Each default check here must match the one in encodedSize, or the length written before
        // the message will not match its body.
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer prepends, so writing unknown fields first and tag 1 last produces the
      // same sequence as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: PluginStoreItem) {
        writer.writeBytes(value.unknownFields)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.payload)
        if (value.store_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.store_key)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.peer_id)
        if (value.timestamp != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.timestamp)
      }

      // Locals start at the proto3 defaults, so a field missing from the input decodes as an empty
      // string or empty bytes.
      override fun decode(reader: ProtoReader): PluginStoreItem {
        var timestamp: String = ""
        var peerId: String = ""
        var storeKey: String = ""
        var payload: ByteString = ByteString.EMPTY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag appears more than once, the last value read wins.
            1 -> timestamp = ProtoAdapter.STRING.decode(reader)
            2 -> peerId = ProtoAdapter.STRING.decode(reader)
            3 -> storeKey = ProtoAdapter.STRING.decode(reader)
            4 -> payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginStoreItem(
          timestamp = timestamp,
          peer_id = peerId,
          store_key = storeKey,
          payload = payload,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so every value is copied through as is and only
      // unknownFields is cleared.
      override fun redact(`value`: PluginStoreItem): PluginStoreItem = PluginStoreItem(
        timestamp = value.timestamp,
        peer_id = value.peer_id,
        store_key = value.store_key,
        payload = value.payload,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
