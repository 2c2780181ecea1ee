/*
 * Wraps a list of EnablePluginResponse messages as repeated field 1 and delegates each element's
 * size, encoding, decoding and redaction to EnablePluginResponse.ADAPTER. Decoding appends one
 * element per field-1 occurrence, in wire order. Tags other than 1 are kept as raw unknownFields
 * and written back after the list. An empty list writes no bytes for field 1, and toString leaves
 * it out.
 */
package socket.plugin

import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

class EnablePluginsResponse(
    plugins: List<EnablePluginResponse> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<EnablePluginsResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws, so the list is fixed once the message is built.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    /**
     * The public property is the result of immutableCopyOf, not the constructor argument itself,
     * so callers see a read-only list.
     */
    val plugins: List<EnablePluginResponse> = immutableCopyOf("plugins", plugins)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EnablePluginsResponse) return false
        if (unknownFields != other.unknownFields) return false
        // Lists compare element by element with EnablePluginResponse.equals, so element order and
        // each element's unknown fields both matter.
        if (plugins != other.plugins) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // The list hash covers every element, and the total is cached after the first
            // computation unless it happens to be 0.
            result = result * 37 + plugins.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Unlike the string messages, an empty field is left out entirely, so a default instance
        // prints as EnablePluginsResponse{}.
        if (plugins.isNotEmpty()) result += """plugins=$plugins"""
        return result.joinToString(prefix = "EnablePluginsResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<EnablePluginsResponse> = object : ProtoAdapter<EnablePluginsResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            EnablePluginsResponse::class,
            "type.googleapis.com/socket.plugin.EnablePluginsResponse",
            Syntax.PROTO_3,
            null,
            "socket/plugin.proto"
        ) {
            override fun encodedSize(value: EnablePluginsResponse): Int {
                var size = value.unknownFields.size
                // asRepeated sums a key and length prefix for each element; two elements whose
                // bodies are 4 and 6 bytes give (1+1+4)+(1+1+6) = 14, and an empty list gives 0.
                size += EnablePluginResponse.ADAPTER.asRepeated().encodedSizeWithTag(1, value.plugins)
                return size
            }

            override fun encode(writer: ProtoWriter, value: EnablePluginsResponse) {
                // Each element is written as its own length-delimited field 1, not as one packed
                // block.
                EnablePluginResponse.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.plugins)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: EnablePluginsResponse) {
                writer.writeBytes(value.unknownFields)
                // Unknown bytes go first because the reverse writer places earlier writes later in
                // the output.
                EnablePluginResponse.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.plugins)
            }

            override fun decode(reader: ProtoReader): EnablePluginsResponse {
                val plugins = mutableListOf<EnablePluginResponse>()
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // Each occurrence decodes one nested message and is appended, so N
                        // occurrences on the wire yield a list of N elements.
                        1 -> plugins.add(EnablePluginResponse.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return EnablePluginsResponse(
                    plugins = plugins,
                    unknownFields = unknownFields
                )
            }

            override fun redact(value: EnablePluginsResponse): EnablePluginsResponse = EnablePluginsResponse(
                plugins = value.plugins.redactElements(EnablePluginResponse.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
