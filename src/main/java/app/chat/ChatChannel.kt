/*
 * Defines a chat channel as an immutable proto3 message and gives it a Wire ProtoAdapter that
 * measures, writes, reads and redacts it. Encoding leaves out the fields 1, 2, 4 and 5 when they
 * hold their defaults, and writes the nullable picture URL whenever it is non-null. decode
 * rebuilds an instance through the constructor and keeps unrecognised tags in unknownFields, so
 * they survive a re-encode. equals, hashCode and toString cover every field, unknownFields
 * included. hashCode caches its result in the Message base class.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Constructor defaults match the proto3 defaults, so a field absent on the wire and a field left
 * unset build equal instances.
 */
class ChatChannel(
    val chatChannelId: String = "",
    val displayName: String = "",
    val displayPictureUrl: String? = null,
    val visibility: String = "",
    val isDirectMessage: Boolean = false,
    val latestMessageAndUnreadCount: LatestMessageAndUnreadCount? = null,
    targetUserIds: List<String> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ChatChannel, Nothing>(ADAPTER, unknownFields) {
    /**
     * Calling newBuilder always throws. Instances come only from this constructor or from
     * ADAPTER.decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    /**
     * The constructor parameter, which decode fills as a mutable ArrayList, is passed through
     * Wire's immutableCopyOf under its proto field name before it is exposed.
     */
    val targetUserIds = immutableCopyOf("target_user_ids", targetUserIds)

    companion object {
        // The companion adapter is handed to the Message superclass constructor, so every instance
        // is tied to this single encoder and decoder for the type URL and proto file given here.
        val ADAPTER: ProtoAdapter<ChatChannel> = object : ProtoAdapter<ChatChannel>(
            FieldEncoding.LENGTH_DELIMITED, 
            ChatChannel::class, 
            "type.googleapis.com/socket.chat.ChatChannel", 
            Syntax.PROTO_3, 
            null, 
            "socket/chat_channel.proto"
        ) {
            // The size must equal the byte count that either encode overload produces. As an
            // example, chatChannelId "abc" on field 1 costs 1 tag byte, 1 length byte and 3 data
            // bytes, which is 5 in all.
            override fun encodedSize(value: ChatChannel): Int {
                var size = value.unknownFields.size
                if (value.chatChannelId != "") size += STRING.encodedSizeWithTag(1, value.chatChannelId)
                if (value.displayName != "") size += STRING.encodedSizeWithTag(2, value.displayName)
                // No empty-string check is made here. A null URL adds nothing, but a non-null
                // empty URL is still counted and written, so "" and null stay distinct after a
                // round trip.
                size += STRING.encodedSizeWithTag(3, value.displayPictureUrl)
                if (value.visibility != "") size += STRING.encodedSizeWithTag(4, value.visibility)
                if (value.isDirectMessage) size += BOOL.encodedSizeWithTag(5, value.isDirectMessage)
                if (value.latestMessageAndUnreadCount != null) size += LatestMessageAndUnreadCount.ADAPTER.encodedSizeWithTag(6, value.latestMessageAndUnreadCount)
                // Each list element is sized with its own field-7 tag. An empty list adds 0.
                size += STRING.asRepeated().encodedSizeWithTag(7, value.targetUserIds)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ChatChannel) {
                if (value.chatChannelId != "") STRING.encodeWithTag(writer, 1, value.chatChannelId)
                if (value.displayName != "") STRING.encodeWithTag(writer, 2, value.displayName)
                STRING.encodeWithTag(writer, 3, value.displayPictureUrl)
                if (value.visibility != "") STRING.encodeWithTag(writer, 4, value.visibility)
                if (value.isDirectMessage) BOOL.encodeWithTag(writer, 5, value.isDirectMessage)
                if (value.latestMessageAndUnreadCount != null) LatestMessageAndUnreadCount.ADAPTER.encodeWithTag(writer, 6, value.latestMessageAndUnreadCount)
                STRING.asRepeated().encodeWithTag(writer, 7, value.targetUserIds)
                // Unrecognised fields kept from decoding are appended after the known fields, byte
                // for byte.
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end. Emitting unknownFields first and
            // then the fields from 7 down to 1 therefore yields the same byte order as the forward
            // encode above.
            override fun encode(writer: ReverseProtoWriter, value: ChatChannel) {
                writer.writeBytes(value.unknownFields)
                STRING.asRepeated().encodeWithTag(writer, 7, value.targetUserIds)
                if (value.latestMessageAndUnreadCount != null) LatestMessageAndUnreadCount.ADAPTER.encodeWithTag(writer, 6, value.latestMessageAndUnreadCount)
                if (value.isDirectMessage) BOOL.encodeWithTag(writer, 5, value.isDirectMessage)
                if (value.visibility != "") STRING.encodeWithTag(writer, 4, value.visibility)
                STRING.encodeWithTag(writer, 3, value.displayPictureUrl)
                if (value.displayName != "") STRING.encodeWithTag(writer, 2, value.displayName)
                if (value.chatChannelId != "") STRING.encodeWithTag(writer, 1, value.chatChannelId)
            }

            override fun decode(reader: ProtoReader): ChatChannel {
                var chatChannelId: String = ""
                var displayName: String = ""
                var displayPictureUrl: String? = null
                var visibility: String = ""
                var isDirectMessage: Boolean = false
                var latestMessageAndUnreadCount: LatestMessageAndUnreadCount? = null
                val targetUserIds: MutableList<String> = ArrayList<String>()
                // The token scopes nextTag to this message's bytes. nextTag returns -1 once they
                // are used up.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    // If a scalar tag repeats, the last value read wins. For tag 7, each
                    // occurrence appends one more ID in wire order.
                    when (tag) {
                        1 -> chatChannelId = STRING.decode(reader)
                        2 -> displayName = STRING.decode(reader)
                        3 -> displayPictureUrl = STRING.decode(reader)
                        4 -> visibility = STRING.decode(reader)
                        5 -> isDirectMessage = BOOL.decode(reader)
                        6 -> latestMessageAndUnreadCount = LatestMessageAndUnreadCount.ADAPTER.decode(reader)
                        7 -> targetUserIds.add(STRING.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ChatChannel(chatChannelId, displayName, displayPictureUrl, visibility, isDirectMessage, latestMessageAndUnreadCount, targetUserIds, unknownFields)
            }

            // No field is blanked. Only the unknown bytes are dropped, and the nested
            // latest-message record is redacted through its own adapter.
            override fun redact(value: ChatChannel): ChatChannel = ChatChannel(
                chatChannelId = value.chatChannelId,
                displayName = value.displayName,
                displayPictureUrl = value.displayPictureUrl,
                visibility = value.visibility,
                isDirectMessage = value.isDirectMessage,
                latestMessageAndUnreadCount = value.latestMessageAndUnreadCount?.let(LatestMessageAndUnreadCount.ADAPTER::redact),
                targetUserIds = value.targetUserIds,
                unknownFields = ByteString.EMPTY
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ChatChannel) return false
        // unknownFields takes part in equality, so two channels with the same known fields differ
        // if they carried different unrecognised data.
        if (unknownFields != other.unknownFields) return false
        if (chatChannelId != other.chatChannelId) return false
        if (displayName != other.displayName) return false
        if (displayPictureUrl != other.displayPictureUrl) return false
        if (visibility != other.visibility) return false
        if (isDirectMessage != other.isDirectMessage) return false
        if (latestMessageAndUnreadCount != other.latestMessageAndUnreadCount) return false
        if (targetUserIds != other.targetUserIds) return false
        return true
    }

    override fun hashCode(): Int {
        // The base class stores the cached hash, with 0 meaning not yet computed. If a hash really
        // computes to 0, it is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + chatChannelId.hashCode()
            result = result * 37 + displayName.hashCode()
            result = result * 37 + (displayPictureUrl?.hashCode() ?: 0)
            result = result * 37 + visibility.hashCode()
            result = result * 37 + isDirectMessage.hashCode()
            result = result * 37 + (latestMessageAndUnreadCount?.hashCode() ?: 0)
            result = result * 37 + targetUserIds.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Non-null fields always appear, even at their defaults. The nullable picture URL and nested
     * record, and an empty ID list, are left out.
     */
    override fun toString(): String {
        val parts = mutableListOf<String>()
        parts.add("chat_channel_id=" + sanitize(chatChannelId))
        parts.add("display_name=" + sanitize(displayName))
        if (displayPictureUrl != null) parts.add("display_picture_url=" + sanitize(displayPictureUrl))
        parts.add("visibility=" + sanitize(visibility))
        parts.add("is_direct_message=" + isDirectMessage)
        if (latestMessageAndUnreadCount != null) parts.add("latest_message_and_unread_count=" + latestMessageAndUnreadCount)
        if (!targetUserIds.isEmpty()) parts.add("target_user_ids=" + sanitize(targetUserIds))
        return parts.joinToString(", ", "ChatChannel{", "}")
    }
}
