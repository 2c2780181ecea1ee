/*
 * A Wire proto3 message holding one repeated field of ChatChannel records under tag 1, with an
 * ADAPTER that sizes, encodes, decodes and redacts it. Bytes of unrecognized tags are kept in
 * unknownFields, written back after the known field and counted in equals and hashCode, so a
 * message passes through unchanged even when it carries fields this class does not know.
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
 * Chat channels sent back for a channel list request and in channel create and update events.
 */
class GetChatChannelResponse(
  chatChannels: List<ChatChannel> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetChatChannelResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Copied into an immutable list, so later changes to the caller's list do not show here.
   */
  val chatChannels: List<ChatChannel> = immutableCopyOf("chatChannels", chatChannels)

  /**
   * No Builder is generated; a changed message is made by calling the constructor again.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetChatChannelResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (chatChannels != other.chatChannels) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class's hashCode field. A stored 0 means not yet computed, so
    // a hash that works out to 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + chatChannels.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so an empty response prints as GetChatChannelResponse{}.
    if (chatChannels.isNotEmpty()) result += """chatChannels=$chatChannels"""
    return result.joinToString(prefix = "GetChatChannelResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<GetChatChannelResponse> = object : ProtoAdapter<GetChatChannelResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      GetChatChannelResponse::class,
      "type.googleapis.com/socket.chat.GetChatChannelResponse",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: GetChatChannelResponse): Int {
        var size = value.unknownFields.size
        // Each channel counts as its own tag-1 record: key, length prefix and the channel's
        // encoded bytes. An empty list adds nothing.
        size += ChatChannel.ADAPTER.asRepeated().encodedSizeWithTag(1, value.chatChannels)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetChatChannelResponse) {
        ChatChannel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.chatChannels)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds the output from the end backwards, so unknown fields are written
      // first here to land after the channels, matching the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: GetChatChannelResponse) {
        writer.writeBytes(value.unknownFields)
        ChatChannel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.chatChannels)
      }

      override fun decode(reader: ProtoReader): GetChatChannelResponse {
        val chatChannels = mutableListOf<ChatChannel>()
        // forEachTag hands over every tag in order and returns the bytes of the unknown ones. Each
        // tag-1 record appends one channel, so the channels keep their wire order.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> chatChannels.add(ChatChannel.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetChatChannelResponse(
          chatChannels = chatChannels,
          unknownFields = unknownFields
        )
      }

      // Redaction redacts each channel through its own adapter and drops the unknown fields
      // entirely.
      override fun redact(value: GetChatChannelResponse): GetChatChannelResponse = GetChatChannelResponse(
        chatChannels = value.chatChannels.redactElements(ChatChannel.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
