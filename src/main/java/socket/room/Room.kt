/*
 * Room is a proto3 message serialized by Wire through the ADAPTER in its companion. Encoding
 * writes tags 1 to 6 and leaves out an empty roomId or title and a createdAt of 0. Decoding
 * rebuilds a Room from those tags and keeps any other tag as unknown fields. Redaction clears the
 * unknown fields. equals, hashCode and toString all work over the same six fields plus the unknown
 * fields, and hashCode stores its result in the base Message.
 */
package socket.room

import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import java.time.Instant
import com.squareup.wire.internal.redactElements
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

/**
 * Every parameter has a default, so Room() is the all-default message; roomId, title and createdAt
 * use proto3 empty values, while obsoleteCreatedAt and roomUuid use null for absent.
 */
class Room(
    val roomId: String = "",
    val title: String = "",
    val obsoleteCreatedAt: Instant? = null,
    val createdAt: Long = 0L,
    activeRecordings: List<ActiveRecording> = emptyList(),
    val roomUuid: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<Room, Nothing>(ADAPTER, unknownFields) {
    /**
     * No builder exists for this message, so calling newBuilder throws AssertionError; create
     * instances with the constructor or through decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    /**
     * The property holds whatever immutableCopyOf returns for the constructor argument under the
     * field name active_recordings, including the mutable list that decode passes in.
     */
    val activeRecordings: List<ActiveRecording> =
            immutableCopyOf("active_recordings", activeRecordings)

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<Room> = object : ProtoAdapter<Room>(
            FieldEncoding.LENGTH_DELIMITED,
            Room::class,
            "type.googleapis.com/socket.room.Room",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            // The size must count exactly the bytes encode writes, so it uses the same skip
            // conditions: an empty roomId or title, or a createdAt of 0, adds nothing, and decode
            // then falls back to those same defaults.
            override fun encodedSize(value: Room): Int {
                var size = value.unknownFields.size
                if (value.roomId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.roomId)
                if (value.title != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
                size += ProtoAdapter.INSTANT.encodedSizeWithTag(3, value.obsoleteCreatedAt)
                if (value.createdAt != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.createdAt)
                size += ActiveRecording.ADAPTER.asRepeated().encodedSizeWithTag(5, value.activeRecordings)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.roomUuid)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Room) {
                if (value.roomId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.roomId)
                if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title)
                ProtoAdapter.INSTANT.encodeWithTag(writer, 3, value.obsoleteCreatedAt)
                if (value.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.createdAt)
                ActiveRecording.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.activeRecordings)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.roomUuid)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds its output from the end backward, so the calls run from
            // the unknown fields down to tag 1 to give the same byte order as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: Room) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.roomUuid)
                ActiveRecording.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.activeRecordings)
                if (value.createdAt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.createdAt)
                ProtoAdapter.INSTANT.encodeWithTag(writer, 3, value.obsoleteCreatedAt)
                if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title)
                if (value.roomId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.roomId)
            }

            // Locals start at the constructor defaults, so a tag missing from the input keeps its
            // default. A later scalar tag overwrites an earlier one. Each tag 5 is appended, so
            // two tag 5 records give a list of two in wire order.
            override fun decode(reader: ProtoReader): Room {
                var roomId = ""
                var title = ""
                var obsoleteCreatedAt: Instant? = null
                var createdAt = 0L
                val activeRecordings = mutableListOf<ActiveRecording>()
                var roomUuid: String? = null
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        1 -> roomId = ProtoAdapter.STRING.decode(reader)
                        2 -> title = ProtoAdapter.STRING.decode(reader)
                        3 -> obsoleteCreatedAt = ProtoAdapter.INSTANT.decode(reader)
                        4 -> createdAt = ProtoAdapter.INT64.decode(reader)
                        5 -> activeRecordings.add(ActiveRecording.ADAPTER.decode(reader))
                        6 -> roomUuid = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Closing with the token from beginMessage returns the bytes of every unrecognized
                // tag read in the loop, and those bytes are carried into the new Room.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return Room(
                    roomId = roomId,
                    title = title,
                    obsoleteCreatedAt = obsoleteCreatedAt,
                    createdAt = createdAt,
                    activeRecordings = activeRecordings,
                    roomUuid = roomUuid,
                    unknownFields = unknownFields
                )
            }

            // Scalar fields are copied unchanged, each active recording goes through
            // ActiveRecording.ADAPTER's redaction, and unknown fields are dropped.
            override fun redact(value: Room): Room = Room(
                roomId = value.roomId,
                title = value.title,
                obsoleteCreatedAt = value.obsoleteCreatedAt,
                createdAt = value.createdAt,
                activeRecordings = value.activeRecordings.redactElements(ActiveRecording.ADAPTER),
                roomUuid = value.roomUuid,
                unknownFields = ByteString.EMPTY
            )
        }
    }

    /**
     * Unknown fields count toward equality, so two Rooms with equal known fields but different
     * unrecognized bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Room) return false
        if (unknownFields != other.unknownFields) return false
        if (roomId != other.roomId) return false
        if (title != other.title) return false
        if (obsoleteCreatedAt != other.obsoleteCreatedAt) return false
        if (createdAt != other.createdAt) return false
        if (activeRecordings != other.activeRecordings) return false
        if (roomUuid != other.roomUuid) return false
        return true
    }

    override fun hashCode(): Int {
        // The cached hash lives in the base Message, and 0 means not yet computed, so a hash that
        // really works out to 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + roomId.hashCode()
            result = result * 37 + title.hashCode()
            result = result * 37 + (obsoleteCreatedAt?.hashCode() ?: 0)
            result = result * 37 + createdAt.hashCode()
            result = result * 37 + activeRecordings.hashCode()
            result = result * 37 + (roomUuid?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * room_id, title and created_at are printed even at their defaults, while obsolete_created_at,
     * active_recordings and room_uuid appear only when set; strings go through sanitize first.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """room_id=${sanitize(roomId)}"""
        result += """title=${sanitize(title)}"""
        if (obsoleteCreatedAt != null) result += """obsolete_created_at=$obsoleteCreatedAt"""
        result += """created_at=$createdAt"""
        if (activeRecordings.isNotEmpty()) result += """active_recordings=$activeRecordings"""
        if (roomUuid != null) result += """room_uuid=${sanitize(roomUuid)}"""
        return result.joinToString(prefix = "Room{", separator = ", ", postfix = "}")
    }
}
