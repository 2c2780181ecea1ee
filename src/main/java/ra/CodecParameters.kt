@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package ra

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * The first field is private, but it is still serialized and counted in equals, hashCode and
 * toString, because all of those read it from inside the class.
 */
@Serializable(with = CodecParameters.Serializer::class)
class CodecParameters(
    private val xGoogleStartBitrate: Int? = null,
    val apt: Int? = null,
    val profileId: Int? = null,
    val packetizationMode: Int? = null,
    val levelAsymmetryAllowed: Int? = null,
    val profileLevelId: String? = null,
) {
    // Used by the serializer: an element whose bit is not set in [seen] keeps its default (null).
    internal constructor(
        seen: Int,
        xGoogleStartBitrate: Int?,
        apt: Int?,
        profileId: Int?,
        packetizationMode: Int?,
        levelAsymmetryAllowed: Int?,
        profileLevelId: String?,
    ) : this(
        if ((seen and 0x01) == 0) null else xGoogleStartBitrate,
        if ((seen and 0x02) == 0) null else apt,
        if ((seen and 0x04) == 0) null else profileId,
        if ((seen and 0x08) == 0) null else packetizationMode,
        if ((seen and 0x10) == 0) null else levelAsymmetryAllowed,
        if ((seen and 0x20) == 0) null else profileLevelId,
    )

    /**
     * The private xGoogleStartBitrate takes part in the comparison like the public fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CodecParameters) return false
        return xGoogleStartBitrate == other.xGoogleStartBitrate && apt == other.apt && profileId == other.profileId && packetizationMode == other.packetizationMode && levelAsymmetryAllowed == other.levelAsymmetryAllowed && profileLevelId == other.profileLevelId
    }

    /**
     * Uses multiplier 31 over the same six fields as equals, with 0 for each null field.
     */
    override fun hashCode(): Int {
        var result = xGoogleStartBitrate?.hashCode() ?: 0
        result = result * 31 + (apt?.hashCode() ?: 0)
        result = result * 31 + (profileId?.hashCode() ?: 0)
        result = result * 31 + (packetizationMode?.hashCode() ?: 0)
        result = result * 31 + (levelAsymmetryAllowed?.hashCode() ?: 0)
        result = result * 31 + (profileLevelId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "CodecParameters(xGoogleStartBitrate=" + xGoogleStartBitrate + ", apt=" + apt + ", profileId=" + profileId + ", packetizationMode=" + packetizationMode + ", levelAsymmetryAllowed=" + levelAsymmetryAllowed + ", profileLevelId=" + profileLevelId + ")"

    /**
     * Declared inside the class so it can read the private xGoogleStartBitrate. A null field is
     * skipped unless the format encodes defaults.
     */
    private fun write(output: CompositeEncoder, descriptor: SerialDescriptor) {
        if (output.shouldEncodeElementDefault(descriptor, 0) || this.xGoogleStartBitrate != null) {
            output.encodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, this.xGoogleStartBitrate)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || this.apt != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, this.apt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || this.profileId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, this.profileId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || this.packetizationMode != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, this.packetizationMode)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || this.levelAsymmetryAllowed != null) {
            output.encodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, this.levelAsymmetryAllowed)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || this.profileLevelId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, this.profileLevelId)
        }
    }

    object Serializer : GeneratedSerializer<CodecParameters> {
        /**
         * The wire keys are hyphenated and differ from the property names. A payload using
         * camelCase keys will not match these elements.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("io.evbenor.core.socket.events.payloadmodel.outbound.CodecParameters") {
                    element("x-google-start-bitrate", Int.serializer().nullable.descriptor, isOptional = true)
                    element("apt", Int.serializer().nullable.descriptor, isOptional = true)
                    element("profile-id", Int.serializer().nullable.descriptor, isOptional = true)
                    element("packetization-mode", Int.serializer().nullable.descriptor, isOptional = true)
                    element("level-asymmetry-allowed", Int.serializer().nullable.descriptor, isOptional = true)
                    element("profile-level-id", String.serializer().nullable.descriptor, isOptional = true)
                }

        override fun deserialize(decoder: Decoder): CodecParameters {
            val descriptor = descriptor
            val c = decoder.beginStructure(descriptor)
            var xGoogleStartBitrate: Int? = null
            var apt: Int? = null
            var profileId: Int? = null
            var packetizationMode: Int? = null
            var levelAsymmetryAllowed: Int? = null
            var profileLevelId: String? = null
            var seen = 0
            // Taken only when the format supplies all six elements in declaration order, so every
            // field is marked as seen.
            if (c.decodeSequentially()) {
                xGoogleStartBitrate = c.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, null)
                apt = c.decodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, null)
                profileId = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, null)
                packetizationMode = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, null)
                levelAsymmetryAllowed = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, null)
                profileLevelId = c.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, null)
                // 0x3F sets the low six bits, one for each element with index 0 to 5.
                seen = 0x3F
            } else {
                // Keys may come in any order or be absent. An index outside 0 to 5 throws instead
                // of being ignored.
                loop@ while (true) {
                    when (val index = c.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> { xGoogleStartBitrate = c.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, xGoogleStartBitrate); seen = seen or 0x01 }
                        1 -> { apt = c.decodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, apt); seen = seen or 0x02 }
                        2 -> { profileId = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, profileId); seen = seen or 0x04 }
                        3 -> { packetizationMode = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, packetizationMode); seen = seen or 0x08 }
                        4 -> { levelAsymmetryAllowed = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, levelAsymmetryAllowed); seen = seen or 0x10 }
                        5 -> { profileLevelId = c.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, profileLevelId); seen = seen or 0x20 }
                        else -> throw SerializationException("Unknown element index $index")
                    }
                }
            }
            // The structure is closed before construction, so a decoder error here means no object
            // is built.
            c.endStructure(descriptor)
            // Fields not read stay null. For example, input with only apt and profile-level-id
            // gives seen = 0x02 or 0x20 = 0x22.
            return CodecParameters(seen, xGoogleStartBitrate, apt, profileId, packetizationMode, levelAsymmetryAllowed, profileLevelId)
        }

        override fun serialize(encoder: Encoder, value: CodecParameters) {
            val descriptor = descriptor
            val c = encoder.beginStructure(descriptor)
            value.write(c, descriptor)
            c.endStructure(descriptor)
        }

        /**
         * The order must match the descriptor: five Int elements, then profileLevelId as a String
         * at index 5.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
        )
    }

}
