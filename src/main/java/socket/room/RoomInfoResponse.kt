/*
 * RoomInfoResponse wraps one optional Room as field 1 of a proto3 message and hands the nested
 * bytes to Room.ADAPTER in both directions. Its adapter writes the room only when it is non-null
 * and keeps unrecognized tags as unknown fields on decode. Redaction redacts the inner Room and
 * drops this message's unknown fields. equals and hashCode both include the unknown fields.
 */
package socket.room

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class RoomInfoResponse(
    val room: Room? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomInfoResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<RoomInfoResponse> = object : ProtoAdapter<RoomInfoResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            RoomInfoResponse::class,
            "type.googleapis.com/socket.room.RoomInfoResponse",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun encodedSize(value: RoomInfoResponse): Int {
                var size = value.unknownFields.size
                // A null room adds nothing here or in either encode, so decoding a response
                // without tag 1 gives room = null.
                if (value.room != null) size += Room.ADAPTER.encodedSizeWithTag(1, value.room)
                return size
            }

            override fun encode(writer: ProtoWriter, value: RoomInfoResponse) {
                if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
                writer.writeBytes(value.unknownFields)
            }

            // The unknown bytes are written first because the reverse writer builds from the end,
            // which leaves field 1 ahead of them in the final output.
            override fun encode(writer: ReverseProtoWriter, value: RoomInfoResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
            }

            override fun decode(reader: ProtoReader): RoomInfoResponse {
                var room: Room? = null
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // If tag 1 appears more than once, the last decoded Room replaces the
                        // earlier ones rather than merging with them.
                        1 -> room = Room.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return RoomInfoResponse(
                    room = room,
                    unknownFields = unknownFields
                )
            }

            override fun redact(value: RoomInfoResponse): RoomInfoResponse = RoomInfoResponse(
                room = value.room?.let(Room.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RoomInfoResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (room != other.room) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the base Message with 0 meaning not computed, so a result that
        // really is 0 is worked out again on each call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (room?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // With no room the output is just RoomInfoResponse{}, since joinToString adds only the
        // prefix and postfix to an empty list.
        if (room != null) result += """room=$room"""
        return result.joinToString(prefix = "RoomInfoResponse{", separator = ", ", postfix = "}")
    }
}
