/*
 * Holds optional numeric and string format parameters that travel inside a Codec, and maps them to
 * hyphenated element names through the nested Serializer. Decoding follows the same pattern as
 * Codec: a fixed-order pass or an index loop, with a six-bit mask of seen elements passed to the
 * mask-taking constructor. Encoding goes through the private write member and skips nulls unless
 * defaults are requested. The file also defines the descriptor class both serializers use, which
 * keeps element names and optional flags in lists and asks the owning serializer for element
 * descriptors only when first needed, plus the exception thrown for an unexpected index.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package ra

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * All six values default to null; xGoogleStartBitrate is private, so outside code sets it only
 * through the constructor or by decoding, and sees it only through equals, hashCode, toString or
 * serialization.
 */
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
     * Compares all six properties, the private one included, so two instances that differ only in
     * it are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CodecParameters) return false
        return xGoogleStartBitrate == other.xGoogleStartBitrate && apt == other.apt && profileId == other.profileId && packetizationMode == other.packetizationMode && levelAsymmetryAllowed == other.levelAsymmetryAllowed && profileLevelId == other.profileLevelId
    }

    /**
     * Same 31-based fold as Codec, in declaration order with null as 0. Example: with only apt = 1
     * set, the value is 1 after apt, and four more multiplications by 31 give 923521.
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

    /**
     * Includes the private bitrate, so it shows in the text form even without a public getter.
     */
    override fun toString(): String = "CodecParameters(xGoogleStartBitrate=" + xGoogleStartBitrate + ", apt=" + apt + ", profileId=" + profileId + ", packetizationMode=" + packetizationMode + ", levelAsymmetryAllowed=" + levelAsymmetryAllowed + ", profileLevelId=" + profileLevelId + ")"

    /**
     * A private member, so it can read the private field; the nested Serializer may call it
     * because a nested object sees its outer class's private members. Each element is written only
     * when non-null or when the format asks for defaults.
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
        // The only String element; its serializer differs from indices 0 to 4 and must match
        // childSerializers entry 5.
        if (output.shouldEncodeElementDefault(descriptor, 5) || this.profileLevelId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, this.profileLevelId)
        }
    }

    object Serializer : GeneratedSerializer<CodecParameters> {
        /**
         * Element names are hyphenated keys, not the property names, so a text format reads and
         * writes the hyphenated key while the Kotlin property stays camel-cased; renaming a
         * property does not change the encoded name.
         */
        override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("io.evbenor.core.socket.events.payloadmodel.outbound.CodecParameters", this, 6)
                .apply {
                    addElement("x-google-start-bitrate", isOptional = true)
                    addElement("apt", isOptional = true)
                    addElement("profile-id", isOptional = true)
                    addElement("packetization-mode", isOptional = true)
                    addElement("level-asymmetry-allowed", isOptional = true)
                    addElement("profile-level-id", isOptional = true)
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
            // The fixed-order path sets all six bits at once, 0x3F being bits 0 to 5.
            if (c.decodeSequentially()) {
                xGoogleStartBitrate = c.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, null)
                apt = c.decodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, null)
                profileId = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, null)
                packetizationMode = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, null)
                levelAsymmetryAllowed = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, null)
                profileLevelId = c.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, null)
                seen = 0x3F
            } else {
                // Reads elements by index until DECODE_DONE; each index sets bit 1 shl index, for
                // example profile-id at index 2 sets 0x04, and an index above 5 throws
                // UnknownFieldException.
                loop@ while (true) {
                    when (val index = c.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> { xGoogleStartBitrate = c.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, xGoogleStartBitrate); seen = seen or 0x01 }
                        1 -> { apt = c.decodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, apt); seen = seen or 0x02 }
                        2 -> { profileId = c.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, profileId); seen = seen or 0x04 }
                        3 -> { packetizationMode = c.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, packetizationMode); seen = seen or 0x08 }
                        4 -> { levelAsymmetryAllowed = c.decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, levelAsymmetryAllowed); seen = seen or 0x10 }
                        5 -> { profileLevelId = c.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, profileLevelId); seen = seen or 0x20 }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            c.endStructure(descriptor)
            // Unseen elements stay null through the mask constructor; an empty object in the input
            // gives seen = 0 and an instance with all six values null.
            return CodecParameters(seen, xGoogleStartBitrate, apt, profileId, packetizationMode, levelAsymmetryAllowed, profileLevelId)
        }

        /**
         * Encodes through write between matching beginStructure and endStructure calls on the
         * shared descriptor.
         */
        override fun serialize(encoder: Encoder, value: CodecParameters) {
            val descriptor = descriptor
            val c = encoder.beginStructure(descriptor)
            value.write(c, descriptor)
            c.endStructure(descriptor)
        }

        /**
         * Five nullable Int serializers and then one nullable String, matching element indices 0
         * to 5.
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

    companion object {
        fun serializer(): KSerializer<CodecParameters> = Serializer
    }
}

/**
 * The descriptor of a hand-written class serializer: addElement names the elements in index
 * order; their own descriptors come from the serializer's childSerializers.
 */
@OptIn(SealedSerializationApi::class)
internal class PluginGeneratedSerialDescriptor(
    override val serialName: String,
    private val generatedSerializer: GeneratedSerializer<*>,
    elementsCount: Int,
) : SerialDescriptor {
    /**
     * Names in addElement order; a name's position in this list is its element index.
     */
    private val names = ArrayList<String>(elementsCount)
    /**
     * Optional flags kept parallel to names and read by isElementOptional at the same index.
     */
    private val optional = ArrayList<Boolean>(elementsCount)
    /**
     * Resolved on the first element-descriptor request, not at construction, because the
     * descriptor is built while its serializer object is still initializing.
     */
    private val children: List<KSerializer<*>> by lazy { generatedSerializer.childSerializers().toList() }

    /**
     * Appends at the next index, so calls must come in element-index order; with a duplicate name,
     * getElementIndex would only find the first.
     */
    fun addElement(name: String, isOptional: Boolean = false) {
        names.add(name)
        optional.add(isOptional)
    }

    /**
     * Reported as a class structure, so formats treat it as an object of named elements.
     */
    override val kind: SerialKind get() = StructureKind.CLASS
    /**
     * Counts the added elements, so it equals the constructor's elementsCount only if exactly that
     * many addElement calls were made.
     */
    override val elementsCount: Int get() = names.size
    override fun getElementName(index: Int): String = names[index]
    /**
     * Looks names up linearly; a missing name yields UNKNOWN_NAME, which decoders receive instead
     * of an index.
     */
    override fun getElementIndex(name: String): Int = names.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()
    /**
     * The first call fills the lazy children list; an index out of range throws from the list
     * access.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = children[index].descriptor
    override fun isElementOptional(index: Int): Boolean = optional[index]
}

/** An element index the descriptor does not know. */
internal class UnknownFieldException(index: Int) : SerializationException("An unknown field for index $index")
