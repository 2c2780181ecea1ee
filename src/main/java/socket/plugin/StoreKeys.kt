/*
 * Defines a proto3 message that pairs a store key string with an optional byte payload, along with
 * its Wire adapter. ADAPTER computes the size, encodes forward or in reverse, decodes tag by tag
 * while keeping unrecognised fields as unknownFields, and redacts by clearing those bytes. A null
 * payload is the way this type signals that tag 2 is absent.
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

class StoreKeys(
  val store_key: String = "",
  val payload: ByteString? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<StoreKeys, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax!")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StoreKeys) return false
    if (unknownFields != other.unknownFields) return false
    if (store_key != other.store_key) return false
    if (payload != other.payload) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + store_key.hashCode()
      // A null payload adds 0 to the hash, so a message with no payload still hashes steadily.
      result = result * 37 + (payload?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """store_key=${sanitize(store_key)}"""
    // The payload is printed only when it is present, while store_key is always shown.
    if (payload != null) result += """payload=$payload"""
    return result.joinToString(prefix = "StoreKeys{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<StoreKeys> = object : ProtoAdapter<StoreKeys>(
      FieldEncoding.LENGTH_DELIMITED, 
      StoreKeys::class, 
      "type.googleapis.com/socket.plugin.StoreKeys", 
      PROTO_3, 
      null, 
      "socket/plugin.proto"
    ) {
      override fun encodedSize(value: StoreKeys): Int {
        var size = value.unknownFields.size
        if (value.store_key != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.store_key)
        // There is no emptiness check on the payload. Wire's BYTES adapter sizes and writes
        // nothing for null, but a non-null payload is written even when it holds zero bytes.
        size += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, value: StoreKeys) {
        if (value.store_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.store_key)
        ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: StoreKeys) {
        writer.writeBytes(value.unknownFields)
        // Tag 2 goes before tag 1 here because the reverse writer prepends, so the result matches
        // the forward order.
        ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.payload)
        if (value.store_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.store_key)
      }

      override fun decode(reader: ProtoReader): StoreKeys {
        var store_key = ""
        // Because payload starts as null, input without tag 2 decodes to a null payload, while any
        // tag 2 field, even an empty one, yields a non-null value.
        var payload: ByteString? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> store_key = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StoreKeys(
          store_key = store_key,
          payload = payload,
          unknownFields = unknownFields
        )
      }

      // store_key and payload are copied as they are, and only the unknown bytes are removed.
      override fun redact(value: StoreKeys): StoreKeys = StoreKeys(
        store_key = value.store_key,
        payload = value.payload,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
