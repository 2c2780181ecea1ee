/*
 * A Wire proto3 message whose only known field is the repeated ChatMessage list under tag 1. Its
 * ADAPTER writes one length-delimited record per message and reads them back in the same order.
 * Unrecognized tags are collected into unknownFields on decode, written out again after the
 * messages, and taken into account by equals and hashCode.
 */
package app.chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

/**
 * Chat history of the room, oldest first as the server sends it.
 */
class GetChatMessagesResponse(
  messages: List<ChatMessage> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetChatMessagesResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * immutableCopyOf stores a read-only copy, so the caller's list can change afterwards without
   * affecting this message.
   */
  val messages: List<ChatMessage> = immutableCopyOf("messages", messages)

  /**
   * Builders are not generated for this message; build a new instance through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetChatMessagesResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (messages != other.messages) return false
    return true
  }

  override fun hashCode(): Int {
    // The base class caches the hash. A stored 0 counts as not computed, so the hash is worked out
    // again until a nonzero value is stored.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + messages.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty history prints as GetChatMessagesResponse{}.
    if (messages.isNotEmpty()) result += """messages=$messages"""
    return result.joinToString(prefix = "GetChatMessagesResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetChatMessagesResponse> = object : ProtoAdapter<GetChatMessagesResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      GetChatMessagesResponse::class,
      "type.googleapis.com/socket.chat.GetChatMessagesResponse",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: GetChatMessagesResponse): Int {
        var size = value.unknownFields.size
        // An empty list adds 0 bytes; each message adds its tag-1 key, a length varint and its
        // encoded body.
        size += ChatMessage.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messages)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetChatMessagesResponse) {
        ChatMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
        writer.writeBytes(value.unknownFields)
      }

      // Reverse writing goes from the end of the buffer, so unknown fields come first here, and
      // the messages, written after, end up ahead of them in the output.
      override fun encode(writer: ReverseProtoWriter, value: GetChatMessagesResponse) {
        writer.writeBytes(value.unknownFields)
        ChatMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
      }

      override fun decode(reader: ProtoReader): GetChatMessagesResponse {
        val messages = mutableListOf<ChatMessage>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record decodes to one ChatMessage appended in arrival order; other tags
            // are read as unknown and returned by forEachTag.
            1 -> messages.add(ChatMessage.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetChatMessagesResponse(
          messages = messages,
          unknownFields = unknownFields
        )
      }

      // Redacts every message through ChatMessage's adapter and leaves the unknown fields out.
      override fun redact(value: GetChatMessagesResponse): GetChatMessagesResponse = GetChatMessagesResponse(
        messages = value.messages.redactElements(ChatMessage.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
