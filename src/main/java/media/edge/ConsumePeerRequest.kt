/*
 * Models the request to consume a peer's media as a proto3 message that Wire can encode and
 * decode. The class holds four fields plus the raw bytes of any unrecognised tags. Its companion
 * ADAPTER sizes, writes, reads and redacts instances. encodedSize must match what both encoders
 * write, because Wire length-prefixes embedded messages using that size.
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
import media2.PreferredCodec
import okio.ByteString

/**
 * producing_peer_id uses proto3 implicit presence, so an empty string is both its default and
 * never sent. The other three fields are nullable: null means absent, and any non-null value, even
 * false or an empty string, is written.
 */
class ConsumePeerRequest(
    val producing_peer_id: String = "",
    val paused: Boolean? = null,
    val producerId: String? = null,
    val preferredCodec: PreferredCodec? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumePeerRequest, Nothing>(ADAPTER, unknownFields) {
    // Builders are not generated for this message
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (producing_peer_id != other.producing_peer_id) return false
        if (paused != other.paused) return false
        if (producerId != other.producerId) return false
        if (preferredCodec != other.preferredCodec) return false
        return true
    }

    /**
     * The hash is cached in the base class, with zero meaning not yet computed, so a message whose
     * hash really is zero is recomputed on each call. Null fields add 0, and the running value is
     * multiplied by 37 before each field is added.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + producing_peer_id.hashCode()
            result = result * 37 + (paused?.hashCode() ?: 0)
            result = result * 37 + (producerId?.hashCode() ?: 0)
            result = result * 37 + (preferredCodec?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """producing_peer_id=${sanitize(producing_peer_id)}"""
        if (paused != null) result += """paused=$paused"""
        if (producerId != null) result += """producer_id=${sanitize(producerId)}"""
        if (preferredCodec != null) result += """preferred_codec=$preferredCodec"""
        return result.joinToString(prefix = "ConsumePeerRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        public val ADAPTER: ProtoAdapter<ConsumePeerRequest> = object : ProtoAdapter<ConsumePeerRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                ConsumePeerRequest::class,
                "type.googleapis.com/media.edge.ConsumePeerRequest",
                Syntax.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // For example, producing_peer_id "ab" with paused false gives 1 tag byte, 1 length
            // byte and 2 data bytes, plus 1 tag byte and 1 value byte, for 6 bytes in all. Null
            // fields add 0, because Wire sizes a null value as nothing.
            override fun encodedSize(value: ConsumePeerRequest): Int {
                var size = value.unknownFields.size
                if (value.producing_peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producing_peer_id)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.producerId)
                size += PreferredCodec.ADAPTER.encodedSizeWithTag(4, value.preferredCodec)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConsumePeerRequest) {
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producing_peer_id)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
                PreferredCodec.ADAPTER.encodeWithTag(writer, 4, value.preferredCodec)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so these steps run backwards to
            // give the same bytes as the forward encoder: tags 1 to 4, then unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: ConsumePeerRequest) {
                writer.writeBytes(value.unknownFields)
                PreferredCodec.ADAPTER.encodeWithTag(writer, 4, value.preferredCodec)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producerId)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producing_peer_id)
            }

            // Starts from the defaults, so a missing tag leaves its field empty or null. When a
            // tag repeats, the later value overwrites the earlier one, and any other tag is kept
            // in the returned unknownFields.
            override fun decode(reader: ProtoReader): ConsumePeerRequest {
                var producingPeerId: String = ""
                var paused: Boolean? = null
                var producerId: String? = null
                var preferredCodec: PreferredCodec? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producingPeerId = ProtoAdapter.STRING.decode(reader)
                        2 -> paused = ProtoAdapter.BOOL.decode(reader)
                        3 -> producerId = ProtoAdapter.STRING.decode(reader)
                        4 -> preferredCodec = PreferredCodec.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerRequest(
                    producing_peer_id = producingPeerId,
                    paused = paused,
                    producerId = producerId,
                    preferredCodec = preferredCodec,
                    unknownFields = unknownFields
                )
            }

            // Keeps the scalar fields unchanged, runs preferredCodec through its own adapter's
            // redact, and discards the unknown fields.
            override fun redact(value: ConsumePeerRequest): ConsumePeerRequest = ConsumePeerRequest(
                producing_peer_id = value.producing_peer_id,
                paused = value.paused,
                producerId = value.producerId,
                preferredCodec = value.preferredCodec?.let(PreferredCodec.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
