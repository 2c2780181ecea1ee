/*
 * Wraps a single optional peer as a proto3 message, which ADAPTER moves to and from bytes. The
 * peer's own adapter does the nested work, and this adapter only writes it under tag 1 when it is
 * present. A response without a peer therefore encodes to just its unknown fields, and empty input
 * decodes to a null peer.
 */
package messages

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString
import socket.room.Peer

/**
 * Reply to GET_PEER_INFO and the JOIN_ROOM push: one peer (tag 1), null when absent.
 */
public class PeerInfoResponse(
  public val peer: Peer? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerInfoResponse, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerInfoResponse) return false
    // Unknown fields count toward equality; two responses without a peer are equal when their
    // unknown fields match.
    return unknownFields == other.unknownFields && peer == other.peer
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      // A null peer adds 0 to the hash; the result is cached in super.hashCode, with 0 as unset.
      result = unknownFields.hashCode() * 37 + (peer?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String =
    if (peer != null) "PeerInfoResponse{peer=$peer}" else "PeerInfoResponse{}"

  public companion object {
    public val ADAPTER: ProtoAdapter<PeerInfoResponse> = object : ProtoAdapter<PeerInfoResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      PeerInfoResponse::class,
      "type.googleapis.com/socket.room.PeerInfoResponse",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: PeerInfoResponse): Int {
        var size = value.unknownFields.size
        // Nothing is counted without a peer; a present peer costs its tag, a length prefix and its
        // own size, matching what encode writes.
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerInfoResponse): Unit {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: PeerInfoResponse): Unit {
        writer.writeBytes(value.unknownFields)
        // Unknown fields go in first because the reverse writer builds from the end, so the bytes
        // equal the forward order.
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      public override fun decode(reader: ProtoReader): PeerInfoResponse {
        var peer: Peer? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier peer rather than merging with it.
            1 -> peer = Peer.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerInfoResponse(peer, unknownFields)
      }

      // The peer is redacted through its own adapter, and unknown fields are dropped.
      public override fun redact(`value`: PeerInfoResponse): PeerInfoResponse =
        PeerInfoResponse(value.peer?.let(Peer.ADAPTER::redact))
    }
  }
}
