/*
 * RoomPeerCountResponse carries a single int64 count as tag 1 of a proto3 message and is
 * serialized through its companion ADAPTER. A count of 0 is not written by sizing or by either
 * encode, so decoding empty input gives count 0. Other tags survive decoding as unknown fields,
 * and redaction keeps the count while clearing those unknown fields.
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

class RoomPeerCountResponse(
    val count: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomPeerCountResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<RoomPeerCountResponse> = object : ProtoAdapter<RoomPeerCountResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            RoomPeerCountResponse::class,
            "type.googleapis.com/socket.room.RoomPeerCountResponse",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun encodedSize(value: RoomPeerCountResponse): Int {
                var size = value.unknownFields.size
                // Sizing and both encode methods share the != 0L guard, so the reported size
                // matches the bytes written. A negative count is still written, and INT64 turns it
                // into a ten-byte varint.
                if (value.count != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.count)
                return size
            }

            override fun encode(writer: ProtoWriter, value: RoomPeerCountResponse) {
                if (value.count != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.count)
                writer.writeBytes(value.unknownFields)
            }

            // The unknown bytes go in before the count because the reverse writer prepends, which
            // leaves the count first in the finished bytes.
            override fun encode(writer: ReverseProtoWriter, value: RoomPeerCountResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.count != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.count)
            }

            override fun decode(reader: ProtoReader): RoomPeerCountResponse {
                var count = 0L
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // A repeated tag 1 overwrites the earlier value, so the last count in the
                        // input wins.
                        1 -> count = ProtoAdapter.INT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return RoomPeerCountResponse(
                    count = count,
                    unknownFields = unknownFields
                )
            }

            // The count is kept unchanged; only the unknown fields are removed.
            override fun redact(value: RoomPeerCountResponse): RoomPeerCountResponse = RoomPeerCountResponse(
                count = value.count,
                unknownFields = ByteString.EMPTY
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RoomPeerCountResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (count != other.count) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Long.hashCode folds the high and low 32 bits together, so a count of 5 adds 5 and
            // the result is 37 times the unknown-fields hash plus 5.
            result = result * 37 + count.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The count is printed even when it is 0, giving RoomPeerCountResponse{count=0}.
        result += """count=$count"""
        return result.joinToString(prefix = "RoomPeerCountResponse{", separator = ", ", postfix = "}")
    }
}
