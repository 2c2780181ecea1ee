/*
 * Carries a plugin id string (field 1) and an opaque pluginData byte payload (field 2) in the
 * proto3 format through the companion ADAPTER. The payload is stored and sent as given and is
 * never inspected here. Both fields are left off the wire when empty, and unrecognised tags are
 * kept as raw unknownFields for re-encoding. The forward and reverse encoders write the same
 * fields in opposite order, and encodedSize has to match those writes.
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

class PluginEventResponse(
    val pluginId: String = "",
    val pluginData: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginEventResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws; new values require a new constructor call.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginEventResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (pluginId != other.pluginId) return false
        // ByteString equality compares contents, not identity, so two separately decoded payloads
        // with the same bytes are equal.
        if (pluginData != other.pluginData) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pluginId.hashCode()
            // The payload's hash is mixed in last with the multiplier 37; the total is cached in
            // super.hashCode once it is nonzero.
            result = result * 37 + pluginData.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Only the id goes through sanitize; the payload is printed with ByteString's own
        // toString.
        result += """plugin_id=${sanitize(pluginId)}"""
        result += """plugin_data=$pluginData"""
        return result.joinToString(prefix = "PluginEventResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<PluginEventResponse> = object : ProtoAdapter<PluginEventResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            PluginEventResponse::class,
            "type.googleapis.com/socket.plugin.PluginEventResponse",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: PluginEventResponse): Int {
                var size = value.unknownFields.size
                if (value.pluginId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginId)
                // An empty payload is skipped, as proto3 requires for defaults; a 4-byte payload
                // adds 1 key byte + 1 length byte + 4 = 6.
                if (value.pluginData != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(
                    2,
                    value.pluginData
                )
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginEventResponse) {
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
                // Fields are written in ascending number, and the unknown bytes come last,
                // mirroring the order used by encodedSize.
                if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(
                    writer,
                    2,
                    value.pluginData
                )
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: PluginEventResponse) {
                // With the back-to-front writer, writing unknown bytes, then field 2, then field 1
                // yields field 1 first in the finished output.
                writer.writeBytes(value.unknownFields)
                if (value.pluginData != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(
                    writer,
                    2,
                    value.pluginData
                )
                if (value.pluginId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginId)
            }

            override fun decode(reader: ProtoReader): PluginEventResponse {
                var pluginId: String = ""
                // The payload defaults to ByteString.EMPTY, so a message without tag 2 decodes to
                // an empty payload, not null.
                var pluginData: ByteString = ByteString.EMPTY
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        1 -> pluginId = ProtoAdapter.STRING.decode(reader)
                        // A later tag 2 replaces an earlier payload instead of concatenating with
                        // it.
                        2 -> pluginData = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The unknown tags skipped in the loop become this ByteString and are attached to
                // the new message.
                val unknownFields: ByteString = reader.endMessageAndGetUnknownFields(token)
                return PluginEventResponse(
                    pluginId = pluginId,
                    pluginData = pluginData,
                    unknownFields = unknownFields
                )
            }

            // The id and payload are both kept; only unknownFields are cleared, so a redacted copy
            // still carries the full pluginData.
            override fun redact(value: PluginEventResponse): PluginEventResponse = PluginEventResponse(
                pluginId = value.pluginId,
                pluginData = value.pluginData,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
