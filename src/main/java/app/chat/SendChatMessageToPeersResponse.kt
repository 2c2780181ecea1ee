/*
 * Holds one optional ChatMessage in field 1 of a proto3 message and converts it to and from the
 * protobuf wire format through the Wire ADAPTER in the companion. When decoding, tags other than 1
 * are kept as unknownFields, so encoding the message again writes them back. Equality and the hash
 * cover both the message and those bytes.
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

/**
 * The private message as stored by the server; also the notification recipients get.
 */
class SendChatMessageToPeersResponse(
  val message: ChatMessage? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToPeersResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Instances are built only through the constructor or ADAPTER.decode, because asking for a
   * builder throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the Message base field, where 0 means "not computed yet". A message
    // whose hash works out to exactly 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (message?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (message != null) result += """message=$message"""
    return result.joinToString(prefix = "SendChatMessageToPeersResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToPeersResponse> = object : ProtoAdapter<SendChatMessageToPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      SendChatMessageToPeersResponse::class,
      "type.googleapis.com/socket.chat.SendChatMessageToPeersResponse",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: SendChatMessageToPeersResponse): Int {
        var size = value.unknownFields.size
        // The size must match what encode writes: the tagged message plus the unknown bytes
        // written after it.
        size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SendChatMessageToPeersResponse) {
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        writer.writeBytes(value.unknownFields)
      }

      // A ReverseProtoWriter fills its output from the back, so the unknown fields are written
      // first here in order to end up after field 1, as the forward encode puts them.
      override fun encode(writer: ReverseProtoWriter, value: SendChatMessageToPeersResponse) {
        writer.writeBytes(value.unknownFields)
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToPeersResponse {
        var message: ChatMessage? = null
        // forEachTag returns the unknown tags' bytes collected by readUnknownField. If tag 1
        // appears twice, the later value replaces the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToPeersResponse(
          message = message,
          unknownFields = unknownFields
        )
      }

      // Redacting drops all unknown bytes and redacts the nested message field by field.
      override fun redact(value: SendChatMessageToPeersResponse): SendChatMessageToPeersResponse = SendChatMessageToPeersResponse(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
