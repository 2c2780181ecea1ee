/*
 * Holds one plugin id string and converts it to and from the protobuf proto3 wire format as field
 * 1 through the companion ADAPTER. The adapter measures, writes (forward or reverse), reads and
 * redacts messages. Tags it does not know are kept as raw unknownFields, so they survive a decode
 * and re-encode. Equality, hashing and toString cover both the id and those retained bytes.
 */
package socket.plugin

import com.squareup.wire.internal.sanitize
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class EnablePluginForRoomRequest(
    val pluginId: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<EnablePluginForRoomRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws, so instances come only from the constructor or ADAPTER.decode; there is no
     * copy-and-change path.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EnablePluginForRoomRequest) return false
        // Retained unknown bytes count toward equality, so two requests with the same pluginId but
        // different unknown fields are not equal.
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in super.hashCode, where 0 means not computed yet; a hash that really
        // comes out as 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """plugin_id=${sanitize(pluginId)}"""
        return result.joinToString(prefix = "EnablePluginForRoomRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<EnablePluginForRoomRequest> = object : ProtoAdapter<EnablePluginForRoomRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            EnablePluginForRoomRequest::class,
            "type.googleapis.com/socket.plugin.EnablePluginForRoomRequest",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: EnablePluginForRoomRequest): Int {
                var size = value.unknownFields.size
                // Proto3 omits default values, so an empty pluginId adds nothing; for "abc" the
                // size is 1 key byte + 1 length byte + 3 = 5.
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                return size
            }

            override fun encode(writer: ProtoWriter, value: EnablePluginForRoomRequest) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: EnablePluginForRoomRequest) {
                // The reverse writer fills its buffer from the end, so unknown fields are written
                // first here to land last, matching the byte order of the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): EnablePluginForRoomRequest {
                var pluginId: String = ""
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // If field 1 appears more than once, each read overwrites the last, so the
                        // final occurrence wins.
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Everything skipped through readUnknownField is returned here and kept on the
                // message, so encode writes it back out unchanged.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return EnablePluginForRoomRequest(
                    pluginId = pluginId,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so only unknownFields are dropped and pluginId is
            // kept.
            override fun redact(value: EnablePluginForRoomRequest): EnablePluginForRoomRequest = EnablePluginForRoomRequest(
                pluginId = value.pluginId,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
