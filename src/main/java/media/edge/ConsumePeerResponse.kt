/*
 * Models the reply to a consume request as a proto3 message: a success flag, a map of producer IDs
 * to consumers, and a session description. The companion ADAPTER is the single codec behind
 * Message's encode, decode and redact. The size, forward-write and reverse-write paths must treat
 * each field the same way, or length prefixes will disagree with the bytes written.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import media2.ProducerIdToConsumerMap
import media2.SessionDescription
import okio.ByteString

/**
 * status has implicit presence, so false is both the default and never sent. The two message
 * fields are nullable, and null leaves them off the wire entirely.
 */
class ConsumePeerResponse(
    val status: Boolean = false,
    val consumerIdsMap: ProducerIdToConsumerMap? = null,
    val description: SessionDescription? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumePeerResponse, Nothing>(ADAPTER, unknownFields) {
    // Builders are not generated for this message
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (status != other.status) return false
        if (consumerIdsMap != other.consumerIdsMap) return false
        if (description != other.description) return false
        return true
    }

    /**
     * Caches the hash in the base class. status adds its Boolean hash, and each absent message
     * field adds 0 after the multiply by 37.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + status.hashCode()
            result = result * 37 + (consumerIdsMap?.hashCode() ?: 0)
            result = result * 37 + (description?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """status=$status"""
        if (consumerIdsMap != null) result += """consumer_ids_map=$consumerIdsMap"""
        if (description != null) result += """description=$description"""
        return result.joinToString(prefix = "ConsumePeerResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        public val ADAPTER: ProtoAdapter<ConsumePeerResponse> = object : ProtoAdapter<ConsumePeerResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                ConsumePeerResponse::class,
                "type.googleapis.com/media.edge.ConsumePeerResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // status true adds 2 bytes (tag and value), while false adds nothing. consumerIdsMap
            // is checked for null explicitly, but description relies on Wire sizing null as zero
            // bytes; the outcome is the same.
            override fun encodedSize(value: ConsumePeerResponse): Int {
                var size = value.unknownFields.size
                if (value.status != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
                if (value.consumerIdsMap != null) size += ProducerIdToConsumerMap.ADAPTER.encodedSizeWithTag(2, value.consumerIdsMap)
                size += SessionDescription.ADAPTER.encodedSizeWithTag(3, value.description)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumePeerResponse) {
                if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
                if (value.consumerIdsMap != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2, value.consumerIdsMap)
                SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // Steps are reversed because the writer prepends. Unknown fields are written first
            // here so that they end up last in the output, matching the forward encoder.
            override fun encode(writer: ReverseProtoWriter, value: ConsumePeerResponse) {
                writer.writeBytes(value.unknownFields)
                SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
                if (value.consumerIdsMap != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2, value.consumerIdsMap)
                if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
            }

            // A missing tag 1 leaves status false, so an absent flag and an explicit false decode
            // identically. If a message tag repeats, the later occurrence replaces the earlier one
            // instead of merging with it.
            override fun decode(reader: ProtoReader): ConsumePeerResponse {
                var status: Boolean = false
                var consumerIdsMap: ProducerIdToConsumerMap? = null
                var description: SessionDescription? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> status = ProtoAdapter.BOOL.decode(reader)
                        2 -> consumerIdsMap = ProducerIdToConsumerMap.ADAPTER.decode(reader)
                        3 -> description = SessionDescription.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerResponse(
                    status = status,
                    consumerIdsMap = consumerIdsMap,
                    description = description,
                    unknownFields = unknownFields
                )
            }

            // Both nested messages go through their own redact, and the unknown fields are
            // discarded because their contents are not known.
            override fun redact(value: ConsumePeerResponse): ConsumePeerResponse = ConsumePeerResponse(
                status = value.status,
                consumerIdsMap = value.consumerIdsMap?.let(ProducerIdToConsumerMap.ADAPTER::redact),
                description = value.description?.let(SessionDescription.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
