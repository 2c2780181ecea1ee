/*
 * Carries two repeated lists, codecs as field 1 and header extensions as field 2, and converts
 * them to and from protobuf bytes through the companion ADAPTER. The constructor passes both lists
 * through immutableCopyOf, and equality, hashing and the adapter all work on the resulting
 * properties. Each list element is written as its own tagged entry by the Codec or HeaderExtension
 * adapter. Decoding appends elements in the order their tags arrive and keeps unrecognised tags as
 * unknownFields.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString
import okio.ByteString.Companion.EMPTY

class RtpCapability(
    codecs: List<Codec> = emptyList(),
    header_extensions: List<HeaderExtension> = emptyList(),
    unknownFields: ByteString = EMPTY
) : Message<RtpCapability, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    /**
     * The constructor parameter is named header_extensions while the property is headerExtensions.
     * Named arguments, as in redact, must use the parameter name.
     */
    val codecs: List<Codec> = immutableCopyOf("codecs", codecs)
    val headerExtensions: List<HeaderExtension> = immutableCopyOf("header_extensions", header_extensions)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RtpCapability) return false
        if (unknownFields != other.unknownFields) return false
        if (codecs != other.codecs) return false
        if (headerExtensions != other.headerExtensions) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached as in RtpCapabilities. An empty list contributes its list hash, not
        // 0.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + codecs.hashCode()
            result = result * 37 + headerExtensions.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Empty lists are left out of the text, so an instance with no codecs and no extensions
        // prints as RtpCapability{}.
        if (codecs.isNotEmpty()) result += """codecs=$codecs"""
        if (headerExtensions.isNotEmpty()) result += """header_extensions=$headerExtensions"""
        return result.joinToString(separator = ", ", prefix = "RtpCapability{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<RtpCapability> = object : ProtoAdapter<RtpCapability>(
            FieldEncoding.LENGTH_DELIMITED, 
            RtpCapability::class, 
            "type.googleapis.com/media.RtpCapability", 
            PROTO_3, 
            null, 
            "media/common.proto"
        ) {
            // asRepeated sizes every element together with its own tag, and an empty list
            // contributes 0. When both lists are empty the size is just unknownFields.size.
            override fun encodedSize(value: RtpCapability): Int = 
                value.unknownFields.size + Codec.ADAPTER.asRepeated().encodedSizeWithTag(1, value.codecs) + 
                    HeaderExtension.ADAPTER.asRepeated().encodedSizeWithTag(2, 
                        value.headerExtensions)

            override fun encode(writer: ProtoWriter, value: RtpCapability) {
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.codecs)
                HeaderExtension.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.headerExtensions)
                writer.writeBytes(value.unknownFields)
            }

            // Steps are reversed for the back-to-front writer: unknown bytes, then extensions,
            // then codecs. The result matches the forward encode's order of codecs, extensions,
            // then unknown bytes.
            override fun encode(writer: ReverseProtoWriter, value: RtpCapability) {
                writer.writeBytes(value.unknownFields)
                HeaderExtension.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.headerExtensions)
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.codecs)
            }

            override fun decode(reader: ProtoReader): RtpCapability {
                // These are mutable accumulators. Each occurrence of tag 1 or 2 appends one
                // element, so two codec entries on the wire give a two-element list in wire order.
                val codecs = mutableListOf<Codec>()
                val headerExtensions = mutableListOf<HeaderExtension>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> codecs += Codec.ADAPTER.decode(reader)
                        2 -> headerExtensions += HeaderExtension.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RtpCapability(codecs, headerExtensions, unknownFields)
            }

            // Every element of both lists is redacted by its own adapter, and the unknown bytes
            // are dropped.
            override fun redact(value: RtpCapability): RtpCapability = RtpCapability(
                codecs = value.codecs.redactElements(Codec.ADAPTER),
                header_extensions = value.headerExtensions.redactElements(HeaderExtension.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
