/*
 * Defines ProducerToggleRequest, a proto3 message carrying a producer id and a pause flag, and the
 * Wire adapter that turns it into bytes and back. The constructor holds the only way to build one,
 * and equals, hashCode and toString all read the same two fields plus the unknown fields. The
 * adapter's encodedSize and both encodes share one rule, that fields at their defaults are
 * skipped, so a change to that rule must go into all three. decode fills in defaults for missing
 * tags and keeps any other tag as unknown fields for re-encoding.
 */
package media.edge

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

class ProducerToggleRequest(
    val producerId: String = "",
    val pause: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ProducerToggleRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Callers that ask for a builder get an AssertionError, so a changed copy has to be made by
     * calling the constructor again.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerToggleRequest) return false
        // unknown fields are compared along with both fields.
        return unknownFields == other.unknownFields
                && producerId == other.producerId
                && pause == other.pause
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // For example, with unknownFields.hashCode() at 0, an empty producerId and pause true: 0 * 37 +
            // 0 = 0, then 0 * 37 + 1231 = 1231.
            result = result * 37 + producerId.hashCode()
            result = result * 37 + pause.hashCode()
            // Because 0 marks an empty cache, a hash that comes out as exactly 0 is never kept and
            // is recomputed on each call.
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Both fields are always listed, even at their defaults, and the producer id passes
        // through sanitize before it is added.
        result += "producer_id=${sanitize(producerId)}"
        result += "pause=$pause"
        return result.joinToString(prefix = "ProducerToggleRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<ProducerToggleRequest> = object :
            ProtoAdapter<ProducerToggleRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                ProducerToggleRequest::class,
                "type.googleapis.com/media.edge.ProducerToggleRequest",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // Each field must be counted under the same condition that both encodes write it.
            override fun encodedSize(value: ProducerToggleRequest): Int {
                var size = value.unknownFields.size
                // An empty producerId adds nothing; for example, pause true with an empty id and
                // no unknown fields gives 0 + 2 = 2, one byte for the tag key and one for the
                // value.
                if (value.producerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producerId)
                if (value.pause) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.pause)
                return size
            }

            // Proto3 fields holding their default value are not written.
            override fun encode(writer: ProtoWriter, value: ProducerToggleRequest) {
                if (value.producerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producerId)
                if (value.pause) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
                writer.writeBytes(value.unknownFields)
            }

            // This mirrors the forward encode: unknownFields goes first, then tag 2 before tag 1.
            override fun encode(writer: ReverseProtoWriter, value: ProducerToggleRequest) {
                // The reverse writer builds its output back to front, so writing unknownFields
                // first puts them last, as in the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.pause) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.pause)
                if (value.producerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producerId)
            }

            override fun decode(reader: ProtoReader): ProducerToggleRequest {
                // A missing tag and a received empty string or false decode to the same value, so
                // the two cases cannot be told apart.
                var producerId: String = ""
                var pause: Boolean = false
                val token = reader.beginMessage()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        // If a tag repeats, the later value overwrites the earlier one.
                        1 -> producerId = ProtoAdapter.STRING.decode(reader)
                        2 -> pause = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ProducerToggleRequest(
                    producerId = producerId,
                    pause = pause,
                    unknownFields = unknownFields
                )
            }

            // Both fields are copied as they are; only the unknown fields are dropped.
            override fun redact(value: ProducerToggleRequest): ProducerToggleRequest = ProducerToggleRequest(
                producerId = value.producerId,
                pause = value.pause,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
