/*
 * Models a request to close a producer as a proto3 message holding the producer's id and an
 * optional session description. The companion ADAPTER sizes, writes both forwards and in reverse,
 * reads, and redacts it. Each path checks for the empty id and the null description in the same
 * way, so the computed size matches the bytes actually written.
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
import media2.SessionDescription
import okio.ByteString

/**
 * An empty producer_id is the default and is never sent. description is omitted when null.
 */
class ProducerCloseRequest(
    val producer_id: String = "",
    val description: SessionDescription? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerCloseRequest, Nothing>(ADAPTER, unknownFields) {
    // Builders are not generated for this message
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    /**
     * Equality includes unknownFields, so the same known fields decoded from different bytes can
     * still compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerCloseRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (producer_id != other.producer_id) return false
        if (description != other.description) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + producer_id.hashCode()
            result = result * 37 + (description?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """producer_id=${sanitize(producer_id)}"""
        if (description != null) result += """description=$description"""
        return result.joinToString(prefix = "ProducerCloseRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        public val ADAPTER: ProtoAdapter<ProducerCloseRequest> = object : ProtoAdapter<ProducerCloseRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                ProducerCloseRequest::class,
                "type.googleapis.com/media.edge.ProducerCloseRequest",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // producer_id "abc" adds 5 bytes: a tag, a length and three characters. With a null
            // description and no unknown fields, that is the whole message.
            override fun encodedSize(value: ProducerCloseRequest): Int {
                var size = value.unknownFields.size
                if (value.producer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producer_id)
                if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ProducerCloseRequest) {
                if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // The order is reversed so the prepending writer produces id, description, then
            // unknown fields, exactly like the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ProducerCloseRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
                if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
            }

            // A repeated description tag replaces the earlier one rather than merging with it.
            // Unrecognised tags end up in unknownFields.
            override fun decode(reader: ProtoReader): ProducerCloseRequest {
                var producerId: String = ""
                var description: SessionDescription? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producerId = ProtoAdapter.STRING.decode(reader)
                        2 -> description = SessionDescription.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ProducerCloseRequest(
                    producer_id = producerId,
                    description = description,
                    unknownFields = unknownFields
                )
            }

            // Only the description is passed to its adapter's redact. The id is copied unchanged,
            // and the unknown fields are cleared.
            override fun redact(value: ProducerCloseRequest): ProducerCloseRequest = ProducerCloseRequest(
                producer_id = value.producer_id,
                description = value.description?.let(SessionDescription.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
