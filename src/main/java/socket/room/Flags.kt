/*
 * Carries a peer's preset name, recorder type and hidden flag as a proto3 message with Wire, under
 * tags 1, 2 and 3 in the companion ADAPTER. presetName is nullable, so it is written whenever it
 * is non-null, even when empty. recorderType and hiddenParticipant follow proto3 defaults and are
 * skipped when empty or false. On decode, missing tags fall back to null, empty and false, so a
 * default recorderType or hidden flag reads back the same as an absent one.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Flags of a peer. presetName is nullable, so an absent name stays apart from an empty one.
 */
class Flags(
  val presetName: String? = null,
  val recorderType: String = "",
  val hiddenParticipant: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Flags, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Flags) return false
    // Unknown fields take part in equality, so flags with the same three values but different
    // extra tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (presetName != other.presetName) return false
    if (recorderType != other.recorderType) return false
    if (hiddenParticipant != other.hiddenParticipant) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class and 0 means not yet computed, so the sum is rebuilt
    // until it comes out nonzero.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (presetName?.hashCode() ?: 0)
      result = result * 37 + recorderType.hashCode()
      result = result * 37 + hiddenParticipant.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // presetName is left out when null, while recorderType and hiddenParticipant always print.
    if (presetName != null) result += """presetName=${sanitize(presetName)}"""
    result += """recorderType=${sanitize(recorderType)}"""
    result += """hiddenParticipant=$hiddenParticipant"""
    return result.joinToString(prefix = "Flags{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<Flags> = object : ProtoAdapter<Flags>(
      FieldEncoding.LENGTH_DELIMITED,
      Flags::class,
      "type.googleapis.com/socket.room.Flags",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      override fun encodedSize(value: Flags): Int {
        var size = value.unknownFields.size
        // A non-null presetName is always counted, so presetName set to an empty string still adds
        // 2 bytes: one for the tag and one for the zero length.
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.presetName)
        // These guards must match encode; otherwise the size would disagree with the bytes
        // actually written.
        if (value.recorderType != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.recorderType)
        if (value.hiddenParticipant != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.hiddenParticipant)
        return size
      }

      override fun encode(writer: ProtoWriter, value: Flags) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.presetName)
        if (value.recorderType != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.recorderType)
        if (value.hiddenParticipant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.hiddenParticipant)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: Flags) {
        writer.writeBytes(value.unknownFields)
        // This writer builds from the end, so fields go in in reverse; the output then reads tags
        // 1, 2, 3 followed by the unknown fields, the same as the forward encode.
        if (value.hiddenParticipant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.hiddenParticipant)
        if (value.recorderType != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.recorderType)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.presetName)
      }

      override fun decode(reader: ProtoReader): Flags {
        var presetName: String? = null
        var recorderType: String = ""
        var hiddenParticipant: Boolean = false
        // Each known tag overwrites its local, so a repeated tag keeps its last value. Other tags
        // go through readUnknownField into unknownFields and are written back after the known
        // fields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> presetName = ProtoAdapter.STRING.decode(reader)
            2 -> recorderType = ProtoAdapter.STRING.decode(reader)
            3 -> hiddenParticipant = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Flags(
          presetName = presetName,
          recorderType = recorderType,
          hiddenParticipant = hiddenParticipant,
          unknownFields = unknownFields
        )
      }

      // All three fields survive redaction; only the unknown fields are dropped.
      override fun redact(value: Flags): Flags = Flags(
        presetName = value.presetName,
        recorderType = value.recorderType,
        hiddenParticipant = value.hiddenParticipant,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
