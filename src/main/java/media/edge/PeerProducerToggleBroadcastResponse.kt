/*
 * Models a broadcast telling clients that a participant's producer changed state, as a proto3
 * message with one string and one nested message. The companion ADAPTER encodes it, decodes it,
 * and makes redacted copies of it. It carries unknown tags through a decode and re-encode
 * unchanged.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import media2.ProducerState
import okio.ByteString

/**
 * An empty participant_id and a null producerState are both treated as absent and produce no
 * bytes.
 */
class PeerProducerToggleBroadcastResponse(
    val participant_id: String = "",
    val producerState: ProducerState? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerProducerToggleBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
    // Builders are not generated for this message
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PeerProducerToggleBroadcastResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (participant_id != other.participant_id) return false
        if (producerState != other.producerState) return false
        return true
    }

    /**
     * The cached hash treats zero as not yet computed, so a real result of zero is recomputed each
     * time.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + participant_id.hashCode()
            result = result * 37 + (producerState?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * participant_id is always listed, even when it is empty. producerState appears only when it
     * is set.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """participant_id=${sanitize(participant_id)}"""
        if (producerState != null) result += """producer_state=$producerState"""
        return result.joinToString(prefix = "PeerProducerToggleBroadcastResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        public val ADAPTER: ProtoAdapter<PeerProducerToggleBroadcastResponse> = object :
            ProtoAdapter<PeerProducerToggleBroadcastResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                PeerProducerToggleBroadcastResponse::class,
                "type.googleapis.com/media.edge.PeerProducerToggleBroadcastResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // participant_id "p1" costs 4 bytes: a one-byte tag, a one-byte length and two
            // characters. producerState adds its tag and length prefix around its own encoded
            // size.
            override fun encodedSize(value: PeerProducerToggleBroadcastResponse): Int {
                var size = value.unknownFields.size
                if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
                if (value.producerState != null) size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producerState)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PeerProducerToggleBroadcastResponse) {
                if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
                if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                writer.writeBytes(value.unknownFields)
            }

            // Runs in the opposite order to the forward encoder because the reverse writer builds
            // from the end. This keeps the output in tag order with unknown fields after it.
            override fun encode(writer: ReverseProtoWriter, value: PeerProducerToggleBroadcastResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.producerState != null) ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
                if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
            }

            // Unset fields keep their defaults of empty string and null. Unrecognised tags are
            // read and collected rather than failing the decode.
            override fun decode(reader: ProtoReader): PeerProducerToggleBroadcastResponse {
                var participantId: String = ""
                var producerState: ProducerState? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> participantId = ProtoAdapter.STRING.decode(reader)
                        2 -> producerState = ProducerState.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PeerProducerToggleBroadcastResponse(
                    participant_id = participantId,
                    producerState = producerState,
                    unknownFields = unknownFields
                )
            }

            // Only producerState is redacted, through its own adapter. participant_id is copied
            // unchanged, and the unknown fields are dropped.
            override fun redact(value: PeerProducerToggleBroadcastResponse): PeerProducerToggleBroadcastResponse = PeerProducerToggleBroadcastResponse(
                participant_id = value.participant_id,
                producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
