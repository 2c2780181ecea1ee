/*
 * Holds a session target, a type string and an sdp string, and converts them to and from proto3
 * bytes through the companion ADAPTER. A field equal to its proto3 default (PUBLISHER or an empty
 * string) is neither sized nor written. Decoding starts from those same defaults, so an omitted
 * field reads back as its default. A target number that SessionTarget does not know is kept in
 * unknownFields instead of failing the decode. toString shows all three fields and passes the
 * strings through sanitize.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.sanitize
import okio.ByteString
import okio.ByteString.Companion.EMPTY

class SessionDescription(
    val target: SessionTarget = SessionTarget.PUBLISHER,
    val type: String = "",
    val sdp: String = "",
    unknownFields: ByteString = EMPTY
) : Message<SessionDescription, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SessionDescription) return false
        if (unknownFields != other.unknownFields) return false
        if (target != other.target) return false
        if (type != other.type) return false
        if (sdp != other.sdp) return false
        return true
    }

    override fun hashCode(): Int {
        // The cached hash combines the unknown bytes with target, type and sdp, in that order,
        // multiplying by 37 at each step.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + target.hashCode()
            result = result * 37 + type.hashCode()
            result = result * 37 + sdp.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Unlike the capability classes, every field is listed even when it holds its default.
        result += """target=$target"""
        result += """type=${sanitize(type)}"""
        result += """sdp=${sanitize(sdp)}"""
        return result.joinToString(separator = ", ", prefix = "SessionDescription{", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<SessionDescription> = object : ProtoAdapter<SessionDescription>(
            FieldEncoding.LENGTH_DELIMITED, 
            SessionDescription::class, 
            "type.googleapis.com/media.SessionDescription", 
            PROTO_3, 
            null, 
            "media/common.proto"
        ) {
            override fun encodedSize(value: SessionDescription): Int {
                var size = value.unknownFields.size
                // PUBLISHER has value 0, the proto3 default, so it is omitted, and only SUBSCRIBER
                // adds bytes here. Encode applies the same test, so size and output agree.
                if (value.target != SessionTarget.PUBLISHER) {
                    size += SessionTarget.ADAPTER.encodedSizeWithTag(1, value.target)
                }
                // Example: type "abc" adds one tag byte, one length byte and three content bytes,
                // 5 in all.
                if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.type)
                if (value.sdp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.sdp)
                return size
            }

            override fun encode(writer: ProtoWriter, value: SessionDescription) {
                if (value.target != SessionTarget.PUBLISHER) {
                    SessionTarget.ADAPTER.encodeWithTag(writer, 1, value.target)
                }
                if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type)
                if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sdp)
                writer.writeBytes(value.unknownFields)
            }

            // For the back-to-front writer the steps run in reverse, so the bytes come out as
            // target, type, sdp, then unknown bytes, the same as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: SessionDescription) {
                writer.writeBytes(value.unknownFields)
                if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sdp)
                if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type)
                if (value.target != SessionTarget.PUBLISHER) {
                    SessionTarget.ADAPTER.encodeWithTag(writer, 1, value.target)
                }
            }

            override fun decode(reader: ProtoReader): SessionDescription {
                var target: SessionTarget = SessionTarget.PUBLISHER
                var type = ""
                var sdp = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An enum number with no SessionTarget constant throws
                        // EnumConstantNotFoundException. Catching it stores the raw number as a
                        // varint unknown field, so target keeps its prior value (PUBLISHER if
                        // unset) and encoding again writes the number back.
                        1 -> try {
                            target = SessionTarget.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> type = ProtoAdapter.STRING.decode(reader)
                        3 -> sdp = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SessionDescription(target, type, sdp, unknownFields)
            }

            // Redaction keeps target, type and sdp as they are and only drops the unknown bytes.
            override fun redact(value: SessionDescription): SessionDescription = SessionDescription(
                target = value.target,
                type = value.type,
                sdp = value.sdp,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
