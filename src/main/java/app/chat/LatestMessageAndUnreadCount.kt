/*
 * A Wire proto3 message with an optional ChatMessage under tag 1 and an int64 unread count under
 * tag 2, plus the ADAPTER that turns it into bytes and back. Defaults are not written: a null
 * message and a count of 0 add nothing, so decoding an empty buffer yields message null and
 * unreadCount 0. Unknown tags are kept byte for byte and written back after the known fields.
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
 * Latest message of a chat channel with the count of messages not yet read there.
 */
class LatestMessageAndUnreadCount(
  val message: ChatMessage? = null,
  val unreadCount: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LatestMessageAndUnreadCount, Nothing>(ADAPTER, unknownFields) {
  /**
   * No Builder exists; make a new instance with the constructor to change a field.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LatestMessageAndUnreadCount) return false
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    if (unreadCount != other.unreadCount) return false
    return true
  }

  /**
   * The hash is cached in the base class; a null message contributes 0 to it.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (message?.hashCode() ?: 0)
      result = result * 37 + unreadCount.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (message != null) result += """message=$message"""
    // unreadCount is printed even when it is 0, while a null message is left out.
    result += """unreadCount=$unreadCount"""
    return result.joinToString(prefix = "LatestMessageAndUnreadCount{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<LatestMessageAndUnreadCount> = object : ProtoAdapter<LatestMessageAndUnreadCount>(
      FieldEncoding.LENGTH_DELIMITED,
      LatestMessageAndUnreadCount::class,
      "type.googleapis.com/socket.chat.LatestMessageAndUnreadCount",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: LatestMessageAndUnreadCount): Int {
        var size = value.unknownFields.size
        // A null message sizes to 0, so only a present message adds its key, length prefix and
        // body.
        size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
        // Example: unreadCount 3 adds 2 bytes, one for the field-2 varint key and one for the
        // varint 3; a count of 0 adds nothing.
        if (value.unreadCount != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.unreadCount)
        return size
      }

      override fun encode(writer: ProtoWriter, value: LatestMessageAndUnreadCount) {
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
        if (value.unreadCount != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.unreadCount)
        writer.writeBytes(value.unknownFields)
      }

      // Written in reverse field order after the unknown fields, so the final bytes read message,
      // count, then unknown fields, as the forward encode does.
      override fun encode(writer: ReverseProtoWriter, value: LatestMessageAndUnreadCount) {
        writer.writeBytes(value.unknownFields)
        if (value.unreadCount != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.unreadCount)
        ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
      }

      override fun decode(reader: ProtoReader): LatestMessageAndUnreadCount {
        var message: ChatMessage? = null
        var unreadCount: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier message rather than merging into it, and for
            // tag 2 the last count read wins.
            1 -> message = ChatMessage.ADAPTER.decode(reader)
            2 -> unreadCount = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LatestMessageAndUnreadCount(
          message = message,
          unreadCount = unreadCount,
          unknownFields = unknownFields
        )
      }

      // Redacting keeps the count, redacts the message through ChatMessage's adapter when one is
      // present, and drops the unknown fields.
      override fun redact(value: LatestMessageAndUnreadCount): LatestMessageAndUnreadCount = LatestMessageAndUnreadCount(
        message = value.message?.let(ChatMessage.ADAPTER::redact),
        unreadCount = value.unreadCount,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
