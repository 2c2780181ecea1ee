/*
 * Models a protobuf message whose only known field, number 1, is a repeated list of
 * UpdatePeerPreset entries, and keeps any unrecognised wire bytes in unknownFields. The companion
 * ADAPTER does all wire work: it sizes, encodes forward or in reverse, decodes, and redacts.
 * Decoding gathers every tag-1 record in arrival order and sets other tags aside, so re-encoding
 * writes them back after the list. Instances cannot be changed after construction, and newBuilder
 * always throws, so a modified copy must be built through the constructor.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

class UpdatePeersPresetResponse constructor(
    updatePeersPresets: List<UpdatePeerPreset> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdatePeersPresetResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Stored through immutableCopyOf under the wire field name update_peers_presets; equals,
     * hashCode and the adapter all read this property.
     */
    val updatePeersPresets: List<UpdatePeerPreset> = immutableCopyOf("update_peers_presets", updatePeersPresets)

    override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported for this message")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdatePeersPresetResponse) return false
        // Unknown fields take part in equality, so two messages with identical preset lists but
        // different unrecognised bytes are not equal.
        val diff = unknownFields != other.unknownFields
        if (diff) return false
        if (updatePeersPresets != other.updatePeersPresets) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode slot, where 0 means not yet computed; a
        // message whose hash works out to exactly 0 is recomputed on every call.
        var oldValue = super.hashCode
        if (oldValue != 0) return oldValue
        val newValue = unknownFields.hashCode() * 37 + updatePeersPresets.hashCode()
        super.hashCode = newValue
        return newValue
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list is left out, so an empty message prints as "UpdatePeersPresetResponse{}".
        if (updatePeersPresets.isNotEmpty()) result += """update_peers_presets=$updatePeersPresets"""
        return result.joinToString(prefix = "UpdatePeersPresetResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<UpdatePeersPresetResponse> = object : ProtoAdapter<UpdatePeersPresetResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            UpdatePeersPresetResponse::class,
            "type.googleapis.com/socket.preset.UpdatePeersPresetResponse",
            PROTO_3,
            null,
            "socket/preset.proto"
        ) {
            override fun encodedSize(`value`: UpdatePeersPresetResponse): Int {
                var size = value.unknownFields.size
                // The repeated adapter sizes each element as its own tag-1 record; an empty list
                // adds nothing, so an empty message with no unknown fields has size 0.
                size += UpdatePeerPreset.ADAPTER.asRepeated().encodedSizeWithTag(1, value.updatePeersPresets)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: UpdatePeersPresetResponse) {
                UpdatePeerPreset.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updatePeersPresets)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter builds output from the end backwards, so unknownFields is written
            // first here in order to land after the field-1 records, the same byte order the
            // forward encoder produces.
            override fun encode(writer: ReverseProtoWriter, `value`: UpdatePeersPresetResponse) {
                writer.writeBytes(value.unknownFields)
                UpdatePeerPreset.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updatePeersPresets)
            }

            override fun decode(reader: ProtoReader): UpdatePeersPresetResponse {
                // Each tag-1 occurrence is appended, so repeated records accumulate instead of
                // replacing one another.
                var updatePeersPresets = mutableListOf<UpdatePeerPreset>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> updatePeersPresets.add(UpdatePeerPreset.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdatePeersPresetResponse(
                    updatePeersPresets = updatePeersPresets,
                    unknownFields = unknownFields
                )
            }

            // Redaction drops all unknown fields and runs each element through
            // UpdatePeerPreset.ADAPTER's redaction.
            override fun redact(`value`: UpdatePeersPresetResponse): UpdatePeersPresetResponse = UpdatePeersPresetResponse(
                updatePeersPresets = value.updatePeersPresets.redactElements(UpdatePeerPreset.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
