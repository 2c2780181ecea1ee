/*
 * Holds an optional audio and an optional video RtpCapability and converts them to and from
 * protobuf bytes through the companion ADAPTER. Encoding writes audio as field 1 and video as
 * field 2, each only when non-null, followed by any preserved unknown bytes. Decoding reads tags
 * in whatever order they arrive and rebuilds the object. Tags it does not recognise are kept as
 * unknownFields, so encoding again carries them forward. The nested values are sized, written,
 * read and redacted by RtpCapability's own adapter.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString
import okio.ByteString.Companion.EMPTY

class RtpCapabilities(
    val audio: RtpCapability? = null,
    val video: RtpCapability? = null,
    unknownFields: ByteString = EMPTY
) : Message<RtpCapabilities, Nothing>(ADAPTER, unknownFields) {
    /**
     * Instances are made only through the constructor, and asking for a builder throws
     * AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RtpCapabilities) return false
        if (unknownFields != other.unknownFields) return false
        if (audio != other.audio) return false
        if (video != other.video) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, where zero means not yet computed,
        // so a hash that really is 0 is recomputed on every call. Example: with both fields null
        // the result is unknownFields.hashCode() times 37 times 37.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (audio?.hashCode() ?: 0)
            result = result * 37 + (video?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (audio != null) result += """audio=$audio"""
        if (video != null) result += """video=$video"""
        return result.joinToString(separator = ", ", prefix = "RtpCapabilitites{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<RtpCapabilities> = object : ProtoAdapter<RtpCapabilities>(
            FieldEncoding.LENGTH_DELIMITED, 
            RtpCapabilities::class, 
            "type.googleapis.com/media.RtpCapabilitites", 
            PROTO_3, 
            null, 
            "media/common.proto"
        ) {
            override fun encodedSize(value: RtpCapabilities): Int {
                // This must agree byte for byte with what encode writes. A null field adds
                // nothing, so a message with no fields and no unknown bytes sizes to 0.
                var size = value.unknownFields.size
                if (value.audio != null) size += RtpCapability.ADAPTER.encodedSizeWithTag(1, value.audio)
                if (value.video != null) size += RtpCapability.ADAPTER.encodedSizeWithTag(2, value.video)
                return size
            }

            override fun encode(writer: ProtoWriter, value: RtpCapabilities) {
                if (value.audio != null) RtpCapability.ADAPTER.encodeWithTag(writer, 1, value.audio)
                if (value.video != null) RtpCapability.ADAPTER.encodeWithTag(writer, 2, value.video)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from back to front, so steps run opposite to the
            // forward encode to produce the same bytes: unknown bytes end up last, after audio and
            // then video.
            override fun encode(writer: ReverseProtoWriter, value: RtpCapabilities) {
                writer.writeBytes(value.unknownFields)
                if (value.video != null) RtpCapability.ADAPTER.encodeWithTag(writer, 2, value.video)
                if (value.audio != null) RtpCapability.ADAPTER.encodeWithTag(writer, 1, value.audio)
            }

            override fun decode(reader: ProtoReader): RtpCapabilities {
                var audio: RtpCapability? = null
                var video: RtpCapability? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears twice, the later value replaces the earlier one rather
                        // than being merged with it.
                        1 -> audio = RtpCapability.ADAPTER.decode(reader)
                        2 -> video = RtpCapability.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RtpCapabilities(audio, video, unknownFields)
            }

            // Redaction drops the unknown bytes and redacts each nested capability, while a null
            // field stays null.
            override fun redact(value: RtpCapabilities): RtpCapabilities = RtpCapabilities(
                audio = value.audio?.let(RtpCapability.ADAPTER::redact),
                video = value.video?.let(RtpCapability.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
