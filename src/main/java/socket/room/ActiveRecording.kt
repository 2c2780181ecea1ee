/*
 * Models a protobuf record of one recording, holding an id, a type enum and a status string, and
 * gives Wire an adapter for it. Following proto3 rules, the encoders skip each field that holds
 * its default value, and decoding starts from those same defaults. Unrecognised tags, and enum
 * numbers that RecordingType does not know, are kept as unknown bytes and written back when the
 * message is encoded again. equals, hashCode and toString each use all three fields.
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
import recording.RecordingType

/**
 * The defaults here must match the default checks in the adapter, or a field left at its default
 * would be written to the wire and count toward equality differently.
 */
public class ActiveRecording(
  public val recording_id: String = "",
  public val recording_type: RecordingType = RecordingType.BROWSER,
  public val recording_status: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ActiveRecording, Nothing>(ADAPTER, unknownFields) {
  // Required by Message; this message has no builder.
  public override fun newBuilder(): Nothing =
      throw AssertionError("Builders are not available for this message")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ActiveRecording) return false
    if (unknownFields != other.unknownFields) return false
    if (recording_id != other.recording_id) return false
    if (recording_type != other.recording_type) return false
    if (recording_status != other.recording_status) return false
    return true
  }

  /**
   * The base class caches the hash, with 0 meaning not yet computed, so the unknown bytes and the
   * three fields are hashed once per instance.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + recording_id.hashCode()
      result = result * 37 + recording_type.hashCode()
      result = result * 37 + recording_status.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike the adapter, toString prints every field even when it is empty or BROWSER.
    result += """recording_id=${sanitize(recording_id)}"""
    result += """recording_type=$recording_type"""
    result += """recording_status=${sanitize(recording_status)}"""
    return result.joinToString(prefix = "ActiveRecording{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ActiveRecording> = object : ProtoAdapter<ActiveRecording>(
      FieldEncoding.LENGTH_DELIMITED, 
      ActiveRecording::class, 
      "type.googleapis.com/socket.room.ActiveRecording", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: ActiveRecording): Int {
        var size = value.unknownFields.size
        // A field equal to its default adds 0 bytes, so a message with an empty id, type BROWSER
        // and an empty status sizes to just its unknown bytes.
        if (value.recording_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.recording_id)
        // BROWSER is treated as the enum default, so it is never written, and a reader falls back
        // to BROWSER when tag 2 is absent.
        if (value.recording_type != RecordingType.BROWSER) size +=
            RecordingType.ADAPTER.encodedSizeWithTag(2, value.recording_type)
        if (value.recording_status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.recording_status)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: ActiveRecording): Unit {
        if (value.recording_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.recording_id)
        if (value.recording_type != RecordingType.BROWSER) RecordingType.ADAPTER.encodeWithTag(writer,
            2, value.recording_type)
        if (value.recording_status != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.recording_status)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing tag 3, then 2, then 1 produces the same
      // order as the forward encoder.
      public override fun encode(writer: ReverseProtoWriter, `value`: ActiveRecording): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.recording_status != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.recording_status)
        if (value.recording_type != RecordingType.BROWSER) RecordingType.ADAPTER.encodeWithTag(writer,
            2, value.recording_type)
        if (value.recording_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.recording_id)
      }

      public override fun decode(reader: ProtoReader): ActiveRecording {
        var recording_id: String = ""
        var recording_type: RecordingType = RecordingType.BROWSER
        var recording_status: String = ""
        // If a tag appears more than once, each occurrence overwrites the variable, so the last
        // value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> recording_id = ProtoAdapter.STRING.decode(reader)
            2 -> try {
              recording_type = RecordingType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> recording_status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ActiveRecording(
          recording_id = recording_id,
          recording_type = recording_type,
          recording_status = recording_status,
          unknownFields = unknownFields
        )
      }

      // All declared fields are copied unchanged; only the unknown bytes are dropped.
      public override fun redact(`value`: ActiveRecording): ActiveRecording = ActiveRecording(
        recording_id = value.recording_id,
        recording_type = value.recording_type,
        recording_status = value.recording_status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
