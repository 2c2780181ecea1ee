/*
 * Holds one codec description whose eight properties are all nullable, and converts it to and from
 * any kotlinx.serialization format through the nested Serializer. Deserialization opens a
 * structure and reads elements either in fixed order or by index until DECODE_DONE. It records
 * which indices arrived in a bit mask and builds the object through the mask-taking constructor.
 * Serialization hands element writing to the private write extension, which leaves out null
 * elements unless the format asks for defaults. The descriptor's element order, the mask bits, the
 * childSerializers array and the indices in write must all agree: element i uses bit 1 shl i.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package ra

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import rtp.RtcpFeedback

/**
 * Every property defaults to null, so a codec can be built with only the fields a message needs;
 * equality, hashing and the text form below cover all eight properties.
 */
class Codec(
    val kind: String? = null,
    val mimeType: String? = null,
    val payloadType: Int? = null,
    val clockRate: Int? = null,
    val channels: Int? = null,
    val rtcpFeedback: List<RtcpFeedback>? = null,
    val parameters: CodecParameters? = null,
    val preferredPayloadType: Int? = null,
) {
    // Used by the serializer: an element whose bit is not set in [seen] keeps its default (null).
    internal constructor(
        seen: Int,
        kind: String?,
        mimeType: String?,
        payloadType: Int?,
        clockRate: Int?,
        channels: Int?,
        rtcpFeedback: List<RtcpFeedback>?,
        parameters: CodecParameters?,
        preferredPayloadType: Int?,
    ) : this(
        if ((seen and 0x01) == 0) null else kind,
        if ((seen and 0x02) == 0) null else mimeType,
        if ((seen and 0x04) == 0) null else payloadType,
        if ((seen and 0x08) == 0) null else clockRate,
        if ((seen and 0x10) == 0) null else channels,
        if ((seen and 0x20) == 0) null else rtcpFeedback,
        if ((seen and 0x40) == 0) null else parameters,
        if ((seen and 0x80) == 0) null else preferredPayloadType,
    )

    /**
     * Compares all eight properties with ==, so two codecs match only if each field is equal or
     * both are null; the rtcpFeedback lists compare element by element, which rests on
     * RtcpFeedback's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Codec) return false
        return kind == other.kind && mimeType == other.mimeType && payloadType == other.payloadType && clockRate == other.clockRate && channels == other.channels && rtcpFeedback == other.rtcpFeedback && parameters == other.parameters && preferredPayloadType == other.preferredPayloadType
    }

    /**
     * Folds the fields in declaration order with a multiplier of 31, a null counting as 0, and Int
     * overflow wraps. Example: with only payloadType = 96 set, the result is 96 * 31^5 =
     * 2748398496, which wraps to -1546568800. Using the same fields as equals keeps equal codecs
     * hashing alike.
     */
    override fun hashCode(): Int {
        var result = kind?.hashCode() ?: 0
        result = result * 31 + (mimeType?.hashCode() ?: 0)
        result = result * 31 + (payloadType?.hashCode() ?: 0)
        result = result * 31 + (clockRate?.hashCode() ?: 0)
        result = result * 31 + (channels?.hashCode() ?: 0)
        result = result * 31 + (rtcpFeedback?.hashCode() ?: 0)
        result = result * 31 + (parameters?.hashCode() ?: 0)
        result = result * 31 + (preferredPayloadType?.hashCode() ?: 0)
        return result
    }

    /**
     * Null properties print as the text null through string concatenation; the list and the
     * parameters print through their own toString.
     */
    override fun toString(): String = "Codec(kind=" + kind + ", mimeType=" + mimeType + ", payloadType=" + payloadType + ", clockRate=" + clockRate + ", channels=" + channels + ", rtcpFeedback=" + rtcpFeedback + ", parameters=" + parameters + ", preferredPayloadType=" + preferredPayloadType + ")"

    /**
     * A single stateless instance, returned by the companion's serializer(), that also supplies
     * the element serializers the descriptor reads lazily.
     */
    object Serializer : GeneratedSerializer<Codec> {
        /**
         * Declares eight optional elements named after the properties; each addElement call's
         * position is the element index used by deserialize, write and childSerializers, so adding
         * or reordering one means changing all four in step.
         */
        override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("io.evbenor.core.socket.events.payloadmodel.outbound.Codec", this, 8)
                .apply {
                    addElement("kind", isOptional = true)
                    addElement("mimeType", isOptional = true)
                    addElement("payloadType", isOptional = true)
                    addElement("clockRate", isOptional = true)
                    addElement("channels", isOptional = true)
                    addElement("rtcpFeedback", isOptional = true)
                    addElement("parameters", isOptional = true)
                    addElement("preferredPayloadType", isOptional = true)
                }

        override fun deserialize(decoder: Decoder): Codec {
            val descriptor = descriptor
            val c = decoder.beginStructure(descriptor)
            // Nullable serializers for the two nested types are built once per call and reused by
            // both decoding paths.
            val rtcpFeedback = ListSerializer(RtcpFeedback.Serializer).nullable
            val parameters = CodecParameters.Serializer.nullable
            var kind: String? = null
            var mimeType: String? = null
            var payloadType: Int? = null
            var clockRate: Int? = null
            var channels: Int? = null
            var rtcpFeedbackValue: List<RtcpFeedback>? = null
            var parametersValue: CodecParameters? = null
            var preferredPayloadType: Int? = null
            var seen = 0
            // When the format promises every element in declaration order, each is read once at
            // its fixed index and all eight mask bits are set; otherwise elements are read by
            // index in whatever order the input gives.
            if (c.decodeSequentially()) {
                kind = c.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, null)
                mimeType = c.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, null)
                payloadType = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, null)
                clockRate = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, null)
                channels = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, null)
                rtcpFeedbackValue = c.decodeNullableSerializableElement(descriptor, 5, rtcpFeedback, null)
                parametersValue = c.decodeNullableSerializableElement(descriptor, 6, parameters, null)
                preferredPayloadType = c.decodeNullableSerializableElement(descriptor, 7, Int.serializer().nullable, null)
                seen = 0xFF
            } else {
                loop@ while (true) {
                    // A repeated index passes the current value in as the previous one, replaces
                    // it with the newly decoded value and sets its bit again; an index outside
                    // 0..7 throws UnknownFieldException.
                    when (val index = c.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> { kind = c.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, kind); seen = seen or 0x01 }
                        1 -> { mimeType = c.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, mimeType); seen = seen or 0x02 }
                        2 -> { payloadType = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, payloadType); seen = seen or 0x04 }
                        3 -> { clockRate = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, clockRate); seen = seen or 0x08 }
                        4 -> { channels = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, channels); seen = seen or 0x10 }
                        5 -> { rtcpFeedbackValue = c.decodeNullableSerializableElement(descriptor, 5, rtcpFeedback, rtcpFeedbackValue); seen = seen or 0x20 }
                        6 -> { parametersValue = c.decodeNullableSerializableElement(descriptor, 6, parameters, parametersValue); seen = seen or 0x40 }
                        7 -> { preferredPayloadType = c.decodeNullableSerializableElement(descriptor, 7, Int.serializer().nullable, preferredPayloadType); seen = seen or 0x80 }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // Closes the structure opened by beginStructure before the object is built, so an
            // error raised here leaves no codec returned.
            c.endStructure(descriptor)
            // Elements that never arrived have no bit in seen and stay null; since every local
            // also starts as null, the result equals constructing with the decoded values
            // directly.
            return Codec(seen, kind, mimeType, payloadType, clockRate, channels, rtcpFeedbackValue, parametersValue, preferredPayloadType)
        }

        /**
         * Wraps write between beginStructure and endStructure, using the same descriptor so the
         * element indices match.
         */
        override fun serialize(encoder: Encoder, value: Codec) {
            val descriptor = descriptor
            val c = encoder.beginStructure(descriptor)
            value.write(c, descriptor)
            c.endStructure(descriptor)
        }

        /**
         * Returns one serializer per element in index order; the descriptor maps index i to entry
         * i, so this array must line up with the addElement calls.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            ListSerializer(RtcpFeedback.Serializer).nullable,
            CodecParameters.Serializer.nullable,
            Int.serializer().nullable,
        )
    }

    companion object {
        /**
         * Gives callers the serializer to pass to a format, for example
         * Json.encodeToString(Codec.serializer(), codec).
         */
        fun serializer(): KSerializer<Codec> = Serializer
    }
}

/**
 * Writes each element only when it is non-null or when the format asks for default values through
 * shouldEncodeElementDefault. With defaults off, Codec(payloadType = 96) emits just element 2, and
 * a null field is left out rather than written as null.
 */
private fun Codec.write(output: CompositeEncoder, descriptor: SerialDescriptor) {
    if (output.shouldEncodeElementDefault(descriptor, 0) || this.kind != null) {
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, this.kind)
    }
    if (output.shouldEncodeElementDefault(descriptor, 1) || this.mimeType != null) {
        output.encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, this.mimeType)
    }
    if (output.shouldEncodeElementDefault(descriptor, 2) || this.payloadType != null) {
        output.encodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, this.payloadType)
    }
    if (output.shouldEncodeElementDefault(descriptor, 3) || this.clockRate != null) {
        output.encodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, this.clockRate)
    }
    if (output.shouldEncodeElementDefault(descriptor, 4) || this.channels != null) {
        output.encodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, this.channels)
    }
    if (output.shouldEncodeElementDefault(descriptor, 5) || this.rtcpFeedback != null) {
        output.encodeNullableSerializableElement(descriptor, 5, ListSerializer(RtcpFeedback.Serializer).nullable, this.rtcpFeedback)
    }
    if (output.shouldEncodeElementDefault(descriptor, 6) || this.parameters != null) {
        output.encodeNullableSerializableElement(descriptor, 6, CodecParameters.Serializer.nullable, this.parameters)
    }
    if (output.shouldEncodeElementDefault(descriptor, 7) || this.preferredPayloadType != null) {
        output.encodeNullableSerializableElement(descriptor, 7, Int.serializer().nullable, this.preferredPayloadType)
    }
}
