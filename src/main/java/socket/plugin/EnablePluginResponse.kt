/*
 * Pairs a plugin id (field 1) with an enabledBy string (field 2) and serializes both as proto3
 * strings through the companion ADAPTER. Decoding loops over tags until the reader reports the
 * end, fills the two fields, and keeps any other tag as raw unknownFields. Encoding writes only
 * non-empty strings and then replays those unknown bytes. The resulting messages are immutable and
 * are compared and hashed by all three values.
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

class EnablePluginResponse(
    val pluginId: String = "",
    val enabledBy: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<EnablePluginResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws; a changed copy has to be built by calling the constructor again.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EnablePluginResponse) return false
        // Unknown bytes are compared first, so messages that differ only in fields this class does
        // not model are still unequal.
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        if (enabledBy != other.enabledBy) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // Zero marks "not yet computed", so the result is cached in super.hashCode after the first
        // call; each field is folded in with the multiplier 37 in declaration order.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            result = result * 37 + enabledBy.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Both strings pass through sanitize, and empty values are still printed, as in
        // EnablePluginResponse{plugin_id=, enabled_by=}.
        result += """plugin_id=${sanitize(pluginId)}"""
        result += """enabled_by=${sanitize(enabledBy)}"""
        return result.joinToString(prefix = "EnablePluginResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<EnablePluginResponse> = object : ProtoAdapter<EnablePluginResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            EnablePluginResponse::class,
            "type.googleapis.com/socket.plugin.EnablePluginResponse",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: EnablePluginResponse): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                // Empty strings are skipped on the wire and in this size; with pluginId "ab" and
                // enabledBy "" the size is (1+1+2) plus any unknown bytes = 4.
                if (value.enabledBy != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.enabledBy)
                return size
            }

            override fun encode(writer: ProtoWriter, value: EnablePluginResponse) {
                // Known fields go out in ascending field number, followed by the unknown bytes;
                // encodedSize has to account for exactly these writes.
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                if (value.enabledBy != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.enabledBy)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: EnablePluginResponse) {
                // The reverse writer builds output from the end, so the order here is the mirror
                // of the forward encode: unknown bytes, field 2, then field 1.
                writer.writeBytes(value.unknownFields)
                if (value.enabledBy != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.enabledBy)
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): EnablePluginResponse {
                var pluginId: String = ""
                var enabledBy: String = ""
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // A repeated tag overwrites the earlier value; a missing tag leaves the
                        // empty-string default.
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        2 -> enabledBy = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // This closes the message opened by beginMessage with the same token and hands
                // back the unknown fields collected in between.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return EnablePluginResponse(
                    pluginId = pluginId,
                    enabledBy = enabledBy,
                    unknownFields = unknownFields
                )
            }

            // Both strings are copied over as they are; only the retained unknown bytes are
            // cleared.
            override fun redact(value: EnablePluginResponse): EnablePluginResponse = EnablePluginResponse(
                pluginId = value.pluginId,
                enabledBy = value.enabledBy,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
