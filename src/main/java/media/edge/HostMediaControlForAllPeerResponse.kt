/*
 * Holds the single status string of a reply to a media-control action on all peers, and converts
 * it to and from protobuf bytes through the ADAPTER in its companion. ADAPTER.decode builds
 * instances from bytes. encodedSize and the two encode methods read status and unknownFields back
 * out. Tags the adapter does not recognise are kept in unknownFields and written back on encode,
 * so fields it does not know survive a decode and re-encode.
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
import okio.ByteString

class HostMediaControlForAllPeerResponse(val status: kotlin.String = "", unknownFields: ByteString = ByteString.EMPTY) : Message<HostMediaControlForAllPeerResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws, so a changed copy has to be made by calling the constructor with the new
     * status.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (other === this) return true
        if (other !is HostMediaControlForAllPeerResponse) return false
        // Two messages with the same status but different preserved unknown bytes compare unequal.
        if (unknownFields != other.unknownFields) return false
        if (status != other.status) return false
        return true
    }

    override fun hashCode(): kotlin.Int {
        // hashCode is a cache held in Message, where 0 means not yet computed, so a hash that
        // really is 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + status.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): kotlin.String {
        val result = mutableListOf<kotlin.String>()
        // sanitize escapes the text so that characters such as commas or braces inside status do
        // not blur the field boundaries in the output.
        result += """status=${sanitize(status)}"""
        return result.joinToString(prefix = "HostMediaControlForAllPeerResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<HostMediaControlForAllPeerResponse> = object : ProtoAdapter<HostMediaControlForAllPeerResponse>(
            FieldEncoding.LENGTH_DELIMITED, 
            HostMediaControlForAllPeerResponse::class,
            "type.googleapis.com/media.edge.HostMediaControlForAllPeerResponse",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: HostMediaControlForAllPeerResponse): kotlin.Int {
                var size = value.unknownFields.size
                // Proto3 omits an empty status, so "" adds nothing. A status of "ok" adds 1 tag
                // byte, 1 length byte and 2 data bytes, 4 in all. This total must match what
                // encode writes.
                if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
                return size
            }

            override fun encode(writer: ProtoWriter, value: HostMediaControlForAllPeerResponse) {
                if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so writing unknownFields first
            // places them after the status field, giving the same byte order as the forward
            // encoder.
            override fun encode(writer: ReverseProtoWriter, value: HostMediaControlForAllPeerResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
            }

            override fun decode(reader: ProtoReader): HostMediaControlForAllPeerResponse {
                var status: kotlin.String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A repeated tag 1 overwrites the earlier value, so the last one wins. A
                        // missing tag leaves status as "".
                        1 -> status = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return HostMediaControlForAllPeerResponse(
                    status = status,
                    unknownFields = unknownFields
                )
            }

            // Keeps status and drops only the preserved unknown bytes.
            override fun redact(value: HostMediaControlForAllPeerResponse): HostMediaControlForAllPeerResponse = HostMediaControlForAllPeerResponse(
                status = value.status,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
