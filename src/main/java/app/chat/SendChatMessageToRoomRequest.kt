/*
 * Defines the proto3 request message that carries an integer payload type and a string payload,
 * along with the Wire adapter that sizes, writes, reads and redacts it. Encoding skips any field
 * that holds its default (0 or the empty string), so a default-valued request serializes to its
 * unknown-field bytes alone, and decoding fills those defaults back in. Bytes under unrecognized
 * tags are kept in unknownFields and written back after the known fields, so they survive a round
 * trip. Equality and the cached hash code both cover unknownFields as well as the two declared
 * fields.
 */
package app.chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class SendChatMessageToRoomRequest(
  val payloadType: Int = 0,
  val payload: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToRoomRequest>  = object :
        ProtoAdapter<SendChatMessageToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      SendChatMessageToRoomRequest::class,
      "type.googleapis.com/socket.chat.SendChatMessageToRoomRequest",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: SendChatMessageToRoomRequest): Int {
        var size = value.unknownFields.size
        // Must match encode byte for byte. For payloadType = 5 and payload = "hi", tag 1 costs 1
        // tag byte plus 1 varint byte, and tag 2 costs 1 tag byte, 1 length byte and 2 data bytes,
        // for 6 bytes plus any unknown bytes.
        if (value.payloadType != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1,
            value.payloadType)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.payload)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SendChatMessageToRoomRequest) {
        if (value.payloadType != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payloadType)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields go in the opposite order to
      // the forward encode. The output is the same sequence: tag 1, then tag 2, then the unknown
      // fields.
      override fun encode(writer: ReverseProtoWriter, value: SendChatMessageToRoomRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        if (value.payloadType != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payloadType)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToRoomRequest {
        var payloadType = 0
        var payload = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag repeats on the wire, the later value overwrites the earlier one.
            1 -> payloadType = ProtoAdapter.INT32.decode(reader)
            2 -> payload = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToRoomRequest(
          payloadType = payloadType,
          payload = payload,
          unknownFields = unknownFields
        )
      }

      // Neither declared field is treated as sensitive, so only the unknown fields are dropped.
      override fun redact(value: SendChatMessageToRoomRequest): SendChatMessageToRoomRequest = SendChatMessageToRoomRequest(
        payloadType = value.payloadType,
        payload = value.payload,
        unknownFields = ByteString.EMPTY
      )
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun hashCode(): Int {
    var result = super.hashCode
    // Zero marks the hash as not yet computed, so a result that happens to be zero is recomputed
    // on every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + payloadType.hashCode()
      result = result * 37 + payload.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToRoomRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (payloadType != other.payloadType) return false
    if (payload != other.payload) return false
    return true
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """payload_type=$payloadType"""
    result += """payload=${sanitize(payload)}"""
    return result.joinToString(prefix = "SendChatMessageToRoomRequest{", separator = ", ", postfix = "}")
  }
}
