/*
 * Defines the proto3 response that wraps an optional ChatMessage under tag 1, along with its Wire
 * adapter for sizing, writing, reading and redacting. A null message writes nothing and decodes
 * back to null, so an absent message stays distinct from an empty ChatMessage, which is still
 * emitted as a tag. Nested sizing, encoding, decoding and redaction are delegated to
 * ChatMessage.ADAPTER. Tags other than 1 are carried in unknownFields, so re-encoding keeps them.
 */
package app.chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class SendChatMessageToRoomResponse(
  val message: ChatMessage? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToRoomResponse, Nothing>(ADAPTER, unknownFields) {
  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToRoomResponse>  = object :
        ProtoAdapter<SendChatMessageToRoomResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      SendChatMessageToRoomResponse::class,
      "type.googleapis.com/socket.chat.SendChatMessageToRoomResponse",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: SendChatMessageToRoomResponse): Int {
        var size = value.unknownFields.size
        if (value.message != null) size +=
            ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SendChatMessageToRoomResponse) {
        if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        writer.writeBytes(value.unknownFields)
      }

      // Unknown bytes are written first because the reverse writer prepends, which places them
      // after the message in the final output, as in the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: SendChatMessageToRoomResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToRoomResponse {
        var message: ChatMessage? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier message rather than merging into it.
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToRoomResponse(
          message = message,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into the nested message through its own adapter and drops the unknown
      // fields at this level.
      override fun redact(value: SendChatMessageToRoomResponse): SendChatMessageToRoomResponse = SendChatMessageToRoomResponse(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin callers and throws if reached, so instances come from the constructor's
   * named arguments or from decode.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // For a null message this adds 0, because Kotlin's hashCode on a nullable value returns 0
      // for null.
      result = result * 37 + message.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToRoomResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    return true
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // A null message is left out, so an empty response prints as SendChatMessageToRoomResponse{}.
    if (message != null) result += """message=$message"""
    return result.joinToString(prefix = "SendChatMessageToRoomResponse{", separator = ", ", postfix = "}")
  }
}
