/*
 * RoomPeersInfoResponse is a proto3 message holding a repeated list of Peer values at tag 1, with
 * each element encoded and decoded by Peer.ADAPTER. Decoding appends one Peer for each tag 1 in
 * wire order and keeps other tags as unknown fields. The constructor passes the resulting list
 * through immutableCopyOf. Redaction maps each element through Peer.ADAPTER and drops unknown
 * fields.
 */
package socket.room

import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class RoomPeersInfoResponse(
    peers: List<Peer> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomPeersInfoResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    /**
     * The property holds whatever immutableCopyOf returns for the constructor argument, under the
     * field name peers.
     */
    val peers: List<Peer> = immutableCopyOf("peers", peers)

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<RoomPeersInfoResponse> = object : ProtoAdapter<RoomPeersInfoResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            RoomPeersInfoResponse::class,
            "type.googleapis.com/socket.room.RoomPeersInfoResponse",
            Syntax.PROTO_3,
            null,
            "socket/room.proto"
        ) {
            override fun encodedSize(value: RoomPeersInfoResponse): Int {
                var size = value.unknownFields.size
                // The list goes to the repeated adapter with no emptiness check, unlike the scalar
                // guards in the other messages; sizing and both encode methods call it the same
                // way, so their byte counts agree.
                size += Peer.ADAPTER.asRepeated().encodedSizeWithTag(1, value.peers)
                return size
            }

            override fun encode(writer: ProtoWriter, value: RoomPeersInfoResponse) {
                Peer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.peers)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer prepends, so the unknown bytes are written first here and end up
            // after the peers in the output.
            override fun encode(writer: ReverseProtoWriter, value: RoomPeersInfoResponse) {
                writer.writeBytes(value.unknownFields)
                Peer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.peers)
            }

            override fun decode(reader: ProtoReader): RoomPeersInfoResponse {
                val peers = mutableListOf<Peer>()
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // Each tag 1 adds one element, so three tag 1 records give a list of three
                        // peers in the order they arrived.
                        1 -> peers.add(Peer.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return RoomPeersInfoResponse(
                    peers = peers,
                    unknownFields = unknownFields
                )
            }

            override fun redact(value: RoomPeersInfoResponse): RoomPeersInfoResponse = RoomPeersInfoResponse(
                peers = value.peers.redactElements(Peer.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RoomPeersInfoResponse) return false
        // After the unknown fields, the lists are compared element by element in order, so the
        // same peers in a different order are not equal.
        if (unknownFields != other.unknownFields) return false
        if (peers != other.peers) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + peers.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty peer list is left out, giving RoomPeersInfoResponse{}.
        if (peers.isNotEmpty()) result += """peers=$peers"""
        return result.joinToString(prefix = "RoomPeersInfoResponse{", separator = ", ", postfix = "}")
    }
}
