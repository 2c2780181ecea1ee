/*
 * Defines a single chat message as an immutable proto3 message with a Wire ProtoAdapter for
 * sizing, writing, reading and redacting it. Fields 1 to 8 and 11 are dropped from the wire when
 * they hold their defaults, and nullable fields 9, 12, 13 and 14 are written whenever non-null, so
 * zero and empty values survive there. The message carries three time fields: an Instant on tag 9,
 * a plain Long on tag 11 and a nullable Long on tag 12. decode keeps unrecognised tags in
 * unknownFields, equals and hashCode include them, and hashCode caches its result in the Message
 * base class.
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
import java.time.Instant
import okio.ByteString

/**
 * Defaults mirror proto3 defaults, so an all-default ChatMessage encodes to zero bytes.
 */
class ChatMessage(
    val chatId: String = "",
    val peerId: String = "",
    val userId: String = "",
    val displayName: String = "",
    val isPinned: Boolean = false,
    val isEdited: Boolean = false,
    val payloadType: Int = 0,
    val payload: String = "",
    val obsoleteCreatedAt: Instant? = null,
    targetUserIds: List<String> = emptyList(),
    val createdAt: Long = 0L,
    val createdAtMs: Long? = null,
    val channelId: String? = null,
    val channelIndex: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ChatMessage, Nothing>(ADAPTER, unknownFields) {
    /**
     * Calling newBuilder always throws. Build instances with this constructor or ADAPTER.decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    /**
     * The list given to the constructor, which is decode's own ArrayList, goes through Wire's
     * immutableCopyOf before it is exposed as the field.
     */
    val targetUserIds = immutableCopyOf("target_user_ids", targetUserIds)

    companion object {
        // The single adapter is passed to the Message superclass, and both the type URL and the
        // proto file path here identify this message to Wire.
        val ADAPTER: ProtoAdapter<ChatMessage> = object : ProtoAdapter<ChatMessage>(
            FieldEncoding.LENGTH_DELIMITED, 
            ChatMessage::class, 
            "type.googleapis.com/socket.chat.ChatMessage", 
            Syntax.PROTO_3, 
            null, 
            "socket/chat.proto"
        ) {
            // This size must match what both encode overloads write, field for field and under the
            // same conditions.
            override fun encodedSize(value: ChatMessage): Int {
                var size = value.unknownFields.size
                if (value.chatId != "") size += STRING.encodedSizeWithTag(1, value.chatId)
                if (value.peerId != "") size += STRING.encodedSizeWithTag(2, value.peerId)
                if (value.userId != "") size += STRING.encodedSizeWithTag(3, value.userId)
                if (value.displayName != "") size += STRING.encodedSizeWithTag(4, value.displayName)
                // A true flag costs 2 bytes: 1 tag byte and 1 value byte. A false flag costs
                // nothing.
                if (value.isPinned) size += BOOL.encodedSizeWithTag(5, value.isPinned)
                if (value.isEdited) size += BOOL.encodedSizeWithTag(6, value.isEdited)
                // As an example, payloadType 1 on field 7 costs a 1-byte tag (56) plus a 1-byte
                // varint, which is 2. A negative int32 takes a 10-byte varint.
                if (value.payloadType != 0) size += INT32.encodedSizeWithTag(7, value.payloadType)
                if (value.payload != "") size += STRING.encodedSizeWithTag(8, value.payload)
                // The Instant goes through Wire's INSTANT adapter as a nested timestamp message. A
                // null value adds 0.
                size += INSTANT.encodedSizeWithTag(9, value.obsoleteCreatedAt)
                size += STRING.asRepeated().encodedSizeWithTag(10, value.targetUserIds)
                // createdAt is skipped at 0. A value of 300 costs a 1-byte tag (88) plus a 2-byte
                // varint, which is 3.
                if (value.createdAt != 0L) size += INT64.encodedSizeWithTag(11, value.createdAt)
                // Unlike createdAt, a non-null createdAtMs of 0 is still counted and written. Only
                // null is left out.
                size += INT64.encodedSizeWithTag(12, value.createdAtMs)
                // channelId and channelIndex are written when non-null even if empty, so "" and
                // null stay distinct.
                size += STRING.encodedSizeWithTag(13, value.channelId)
                size += STRING.encodedSizeWithTag(14, value.channelIndex)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ChatMessage) {
                if (value.chatId != "") STRING.encodeWithTag(writer, 1, value.chatId)
                if (value.peerId != "") STRING.encodeWithTag(writer, 2, value.peerId)
                if (value.userId != "") STRING.encodeWithTag(writer, 3, value.userId)
                if (value.displayName != "") STRING.encodeWithTag(writer, 4, value.displayName)
                if (value.isPinned) BOOL.encodeWithTag(writer, 5, value.isPinned)
                if (value.isEdited) BOOL.encodeWithTag(writer, 6, value.isEdited)
                if (value.payloadType != 0) INT32.encodeWithTag(writer, 7, value.payloadType)
                if (value.payload != "") STRING.encodeWithTag(writer, 8, value.payload)
                INSTANT.encodeWithTag(writer, 9, value.obsoleteCreatedAt)
                STRING.asRepeated().encodeWithTag(writer, 10, value.targetUserIds)
                if (value.createdAt != 0L) INT64.encodeWithTag(writer, 11, value.createdAt)
                INT64.encodeWithTag(writer, 12, value.createdAtMs)
                STRING.encodeWithTag(writer, 13, value.channelId)
                STRING.encodeWithTag(writer, 14, value.channelIndex)
                // Unrecognised fields kept from decoding follow the known fields unchanged.
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer prepends as it goes. Starting with unknownFields and then tags 14
            // down to 1 produces the same byte layout as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ChatMessage) {
                writer.writeBytes(value.unknownFields)
                STRING.encodeWithTag(writer, 14, value.channelIndex)
                STRING.encodeWithTag(writer, 13, value.channelId)
                INT64.encodeWithTag(writer, 12, value.createdAtMs)
                if (value.createdAt != 0L) INT64.encodeWithTag(writer, 11, value.createdAt)
                STRING.asRepeated().encodeWithTag(writer, 10, value.targetUserIds)
                INSTANT.encodeWithTag(writer, 9, value.obsoleteCreatedAt)
                if (value.payload != "") STRING.encodeWithTag(writer, 8, value.payload)
                if (value.payloadType != 0) INT32.encodeWithTag(writer, 7, value.payloadType)
                if (value.isEdited) BOOL.encodeWithTag(writer, 6, value.isEdited)
                if (value.isPinned) BOOL.encodeWithTag(writer, 5, value.isPinned)
                if (value.displayName != "") STRING.encodeWithTag(writer, 4, value.displayName)
                if (value.userId != "") STRING.encodeWithTag(writer, 3, value.userId)
                if (value.peerId != "") STRING.encodeWithTag(writer, 2, value.peerId)
                if (value.chatId != "") STRING.encodeWithTag(writer, 1, value.chatId)
            }

            override fun decode(reader: ProtoReader): ChatMessage {
                var chatId: String = ""
                var peerId: String = ""
                var userId: String = ""
                var displayName: String = ""
                var isPinned: Boolean = false
                var isEdited: Boolean = false
                var payloadType: Int = 0
                var payload: String = ""
                var obsoleteCreatedAt: Instant? = null
                val targetUserIds: MutableList<String> = ArrayList<String>()
                var createdAt: Long = 0L
                var createdAtMs: Long? = null
                var channelId: String? = null
                var channelIndex: String? = null
                // The token bounds nextTag to this message, and -1 marks the end of its bytes.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    // A repeated scalar tag keeps its last value. Each tag-10 entry appends one
                    // ID, so order and duplicates are preserved.
                    when (tag) {
                        1 -> chatId = STRING.decode(reader)
                        2 -> peerId = STRING.decode(reader)
                        3 -> userId = STRING.decode(reader)
                        4 -> displayName = STRING.decode(reader)
                        5 -> isPinned = BOOL.decode(reader)
                        6 -> isEdited = BOOL.decode(reader)
                        7 -> payloadType = INT32.decode(reader)
                        8 -> payload = STRING.decode(reader)
                        9 -> obsoleteCreatedAt = INSTANT.decode(reader)
                        10 -> targetUserIds.add(STRING.decode(reader))
                        11 -> createdAt = INT64.decode(reader)
                        12 -> createdAtMs = INT64.decode(reader)
                        13 -> channelId = STRING.decode(reader)
                        14 -> channelIndex = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                // The arguments are positional and must follow the constructor's parameter order.
                // Swapping two same-typed fields, such as createdAt and createdAtMs or channelId
                // and channelIndex, would still compile.
                return ChatMessage(
                    chatId, peerId, userId, displayName, isPinned, isEdited, payloadType, payload, 
                    obsoleteCreatedAt, targetUserIds, createdAt, createdAtMs, channelId, channelIndex, unknownFields
                )
            }

            // All known fields are copied unchanged, payload and IDs included. Redaction here only
            // drops unknownFields.
            override fun redact(value: ChatMessage): ChatMessage = ChatMessage(
                chatId = value.chatId,
                peerId = value.peerId,
                userId = value.userId,
                displayName = value.displayName,
                isPinned = value.isPinned,
                isEdited = value.isEdited,
                payloadType = value.payloadType,
                payload = value.payload,
                obsoleteCreatedAt = value.obsoleteCreatedAt,
                targetUserIds = value.targetUserIds,
                createdAt = value.createdAt,
                createdAtMs = value.createdAtMs,
                channelId = value.channelId,
                channelIndex = value.channelIndex,
                unknownFields = ByteString.EMPTY
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ChatMessage) return false
        // Unknown bytes count toward equality, so two messages that look alike can compare unequal
        // if they carried different unrecognised fields.
        if (unknownFields != other.unknownFields) return false
        if (chatId != other.chatId) return false
        if (peerId != other.peerId) return false
        if (userId != other.userId) return false
        if (displayName != other.displayName) return false
        if (isPinned != other.isPinned) return false
        if (isEdited != other.isEdited) return false
        if (payloadType != other.payloadType) return false
        if (payload != other.payload) return false
        if (obsoleteCreatedAt != other.obsoleteCreatedAt) return false
        if (targetUserIds != other.targetUserIds) return false
        if (createdAt != other.createdAt) return false
        if (createdAtMs != other.createdAtMs) return false
        if (channelId != other.channelId) return false
        if (channelIndex != other.channelIndex) return false
        return true
    }

    override fun hashCode(): Int {
        // The base class caches the hash, with 0 meaning not yet computed. A hash that really
        // comes to 0 is recomputed on each call.
        var result = super.hashCode
        if (result == 0) {
            // Each step multiplies by 37 before adding the next field's hash, so field order
            // changes the result. Null fields contribute 0.
            result = unknownFields.hashCode()
            result = result * 37 + chatId.hashCode()
            result = result * 37 + peerId.hashCode()
            result = result * 37 + userId.hashCode()
            result = result * 37 + displayName.hashCode()
            result = result * 37 + isPinned.hashCode()
            result = result * 37 + isEdited.hashCode()
            result = result * 37 + payloadType.hashCode()
            result = result * 37 + payload.hashCode()
            result = result * 37 + (obsoleteCreatedAt?.hashCode() ?: 0)
            result = result * 37 + targetUserIds.hashCode()
            result = result * 37 + createdAt.hashCode()
            result = result * 37 + (createdAtMs?.hashCode() ?: 0)
            result = result * 37 + (channelId?.hashCode() ?: 0)
            result = result * 37 + (channelIndex?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * Non-null fields print even at their defaults. The nullable Instant, the ID list when empty,
     * and the three nullable tail fields appear only when set.
     */
    override fun toString(): String {
        val parts = mutableListOf<String>()
        parts.add("chat_id=" + sanitize(chatId))
        parts.add("peer_id=" + sanitize(peerId))
        parts.add("user_id=" + sanitize(userId))
        parts.add("display_name=" + sanitize(displayName))
        // The label pinned differs from the property name isPinned.
        parts.add("pinned=" + isPinned)
        parts.add("is_edited=" + isEdited)
        parts.add("payload_type=" + payloadType)
        parts.add("payload=" + sanitize(payload))
        if (obsoleteCreatedAt != null) parts.add("obsolete_created_at=" + obsoleteCreatedAt)
        if (!targetUserIds.isEmpty()) parts.add("target_user_ids=" + sanitize(targetUserIds))
        parts.add("created_at=" + createdAt)
        if (createdAtMs != null) parts.add("created_at_ms=" + createdAtMs)
        if (channelId != null) parts.add("channel_id=" + sanitize(channelId))
        if (channelIndex != null) parts.add("channel_index=" + sanitize(channelIndex))
        return parts.joinToString(", ", "ChatMessage{", "}")
    }
}
