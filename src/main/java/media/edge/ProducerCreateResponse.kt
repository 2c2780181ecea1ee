package media.edge

import okio.ByteString
import media2.SessionDescription
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

/**
 * Field numbers are 1, 2 and 4. A tag 3 has no case in c, so it goes through the else branch like
 * any other unrecognised tag.
 */
class ProducerCreateResponse(
    val status: Boolean = false,
    val producerId: String = "",
    val description: SessionDescription? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ProducerCreateResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerCreateResponse) return false
        // Two messages with the same status, producerId and description but different unknown fields
        // are not equal.
        return unknownFields == other.unknownFields
                && status == other.status
                && producerId == other.producerId
                && description == other.description
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.hashCode
        if (result == 0) {
            // For example, with unknownFields.hashCode() at 0, status false (Boolean hash 1237), an empty
            // producerId and a null description: 0 * 37 + 1237 = 1237, then 1237 * 37 + 0 = 45769,
            // then 45769 * 37 + 0 = 1693453. Int overflow wraps silently. A hash that really is 0
            // is recomputed on every call.
            result = unknownFields.hashCode()
            result = result * 37 + status.hashCode()
            result = result * 37 + producerId.hashCode()
            result = result * 37 + if (description != null) description.hashCode() else 0
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "status=$status"
        result += "producer_id=${sanitize(producerId)}"
        // description appears only when non-null, while status and producer_id always appear.
        if (description != null) result += "description=$description"
        return result.joinToString(prefix = "ProducerCreateResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<ProducerCreateResponse> = object :
            ProtoAdapter<ProducerCreateResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                ProducerCreateResponse::class,
                "type.googleapis.com/media.edge.ProducerCreateResponse",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // Each field must be counted under exactly the condition that both encodes write it, or the
            // size will not match the encoded bytes.
            override fun encodedSize(value: ProducerCreateResponse): Int {
                var size = value.unknownFields.size
                if (value.status) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
                if (value.producerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.producerId)
                if (value.description != null) size += SessionDescription.ADAPTER.encodedSizeWithTag(4, value.description)
                return size
            }

            // Proto3 fields holding their default value are not written.
            override fun encode(writer: ProtoWriter, value: ProducerCreateResponse) {
                if (value.status) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
                if (value.producerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producerId)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
                writer.writeBytes(value.unknownFields)
            }

            // This writes the same fields as f under the same conditions, but unknownFields comes first and
            // the tags run in descending order. A new field has to be added to encodedSize, both encodes and decode
            // alike.
            override fun encode(writer: ReverseProtoWriter, value: ProducerCreateResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
                if (value.producerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producerId)
                if (value.status) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
            }

            // Fields start at their proto3 defaults, so an absent tag and a default value decode
            // the same way. A repeated tag overwrites the earlier value, description included.
            override fun decode(reader: ProtoReader): ProducerCreateResponse {
                var status: Boolean = false
                var producerId: String = ""
                var description: SessionDescription? = null
                val token = reader.beginMessage()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> status = ProtoAdapter.BOOL.decode(reader)
                        2 -> producerId = ProtoAdapter.STRING.decode(reader)
                        4 -> description = SessionDescription.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ProducerCreateResponse(
                    status = status,
                    producerId = producerId,
                    description = description,
                    unknownFields = unknownFields
                )
            }

            override fun redact(value: ProducerCreateResponse): ProducerCreateResponse = ProducerCreateResponse(
                status = value.status,
                producerId = value.producerId,
                description = value.description?.let(SessionDescription.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
