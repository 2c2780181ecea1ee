/*
 * Carries a room's state (title, lock flag, identifiers, current peer, recording status and pinned
 * peers) as a proto3 message and converts it to and from protobuf bytes through the companion
 * ADAPTER. decode starts every field at its default, walks the tags and builds the instance;
 * encodedSize, both encode paths and redact read the fields back from it. Non-null fields holding
 * an empty string or false are left off the wire, nullable fields are written whenever they are
 * set, and unrecognised tags travel along in unknownFields.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Non-null fields default to the proto3 zero values, so an omitted field and an explicitly empty
 * one decode to the same instance. is_recording and recorder_participant_id are nullable, which
 * keeps an unset value distinct from false or an empty string.
 */
public class GetRoomStateResponse(
  public val display_title: String = "",
  public val locked_mode: Boolean = false,
  public val room_uuid: String = "",
  public val room_name: String = "",
  public val current_peer_id: String = "",
  public val is_recording: Boolean? = null,
  public val recorder_participant_id: String? = null,
  pinned_peer_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetRoomStateResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so instances are made only through the constructor, and a changed copy needs a
   * new constructor call.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Stored as an immutable copy, so later changes to the list passed in, such as the mutable list
   * that decode builds, do not alter this message.
   */
  public val pinned_peer_ids: List<String> = immutableCopyOf("pinned_peer_ids", pinned_peer_ids)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetRoomStateResponse) return false
    // Unknown bytes take part in equality, so two messages with the same known fields but
    // different unrecognised tags compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (display_title != other.display_title) return false
    if (locked_mode != other.locked_mode) return false
    if (room_uuid != other.room_uuid) return false
    if (room_name != other.room_name) return false
    if (current_peer_id != other.current_peer_id) return false
    if (is_recording != other.is_recording) return false
    if (recorder_participant_id != other.recorder_participant_id) return false
    if (pinned_peer_ids != other.pinned_peer_ids) return false
    return true
  }

  override fun hashCode(): Int {
    // The cached value inherited from Message starts at 0 and is filled on the first call. If the
    // combined hash itself comes out as 0, it is recomputed on every call, which still gives the
    // same answer because the fields never change.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies by 37 and adds the next field's hash, and Int overflow wraps
      // silently; null fields add 0.
      result = result * 37 + display_title.hashCode()
      result = result * 37 + locked_mode.hashCode()
      result = result * 37 + room_uuid.hashCode()
      result = result * 37 + room_name.hashCode()
      result = result * 37 + current_peer_id.hashCode()
      result = result * 37 + (is_recording?.hashCode() ?: 0)
      result = result * 37 + (recorder_participant_id?.hashCode() ?: 0)
      result = result * 37 + pinned_peer_ids.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """display_title=${sanitize(display_title)}"""
    result += """locked_mode=$locked_mode"""
    result += """room_uuid=${sanitize(room_uuid)}"""
    result += """room_name=${sanitize(room_name)}"""
    result += """current_peer_id=${sanitize(current_peer_id)}"""
    // Nullable fields appear only when set and the pinned list only when non-empty, while the
    // non-null fields are always printed, even at their defaults.
    if (is_recording != null) result += """is_recording=$is_recording"""
    if (recorder_participant_id != null) result += """recorder_participant_id=${sanitize(recorder_participant_id)}"""
    if (pinned_peer_ids.isNotEmpty()) result += """pinned_peer_ids=${sanitize(pinned_peer_ids)}"""
    return result.joinToString(prefix = "GetRoomStateResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetRoomStateResponse> = object : ProtoAdapter<GetRoomStateResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetRoomStateResponse::class, 
      "type.googleapis.com/media.edge.GetRoomStateResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // Must agree with encode: each field is counted only under the same condition that encode
      // uses to write it. For example, display_title "abc" costs 1 key byte (tag 1,
      // length-delimited, value 10), 1 length byte and 3 data bytes, 5 in total.
      override fun encodedSize(value: GetRoomStateResponse): Int {
        var size = value.unknownFields.size
        if (value.display_title != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_title)
        if (value.locked_mode != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.locked_mode)
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.room_uuid)
        if (value.room_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.room_name)
        if (value.current_peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.current_peer_id)
        // No default check here: a null is_recording adds 0, but false still adds 2 bytes (key 48
        // and value 0), which lets a receiver tell an explicit false from unset.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.is_recording)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.recorder_participant_id)
        // Each pinned id gets its own tag 8 entry, so an empty list adds nothing.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.pinned_peer_ids)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetRoomStateResponse) {
        if (value.display_title != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_title)
        if (value.locked_mode != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.locked_mode)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.room_name)
        if (value.current_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.current_peer_id)
        ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.is_recording)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.recorder_participant_id)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.pinned_peer_ids)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are visited in the opposite
      // order to give the same byte layout as the forward encode, with unknownFields last.
      override fun encode(writer: ReverseProtoWriter, value: GetRoomStateResponse) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.pinned_peer_ids)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.recorder_participant_id)
        ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.is_recording)
        if (value.current_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.current_peer_id)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.room_name)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.locked_mode != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.locked_mode)
        if (value.display_title != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_title)
      }

      // Locals start at the defaults, so any tag missing from the input leaves its field at the
      // default; for a single-valued tag seen more than once, the last value wins.
      override fun decode(reader: ProtoReader): GetRoomStateResponse {
        var display_title: String = ""
        var locked_mode: Boolean = false
        var room_uuid: String = ""
        var room_name: String = ""
        var current_peer_id: String = ""
        var is_recording: Boolean? = null
        var recorder_participant_id: String? = null
        val pinned_peer_ids = mutableListOf<String>()
        // forEachTag runs the block for every tag and returns the bytes gathered by
        // readUnknownField, so unrecognised tags are kept instead of dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> display_title = ProtoAdapter.STRING.decode(reader)
            2 -> locked_mode = ProtoAdapter.BOOL.decode(reader)
            3 -> room_uuid = ProtoAdapter.STRING.decode(reader)
            4 -> room_name = ProtoAdapter.STRING.decode(reader)
            5 -> current_peer_id = ProtoAdapter.STRING.decode(reader)
            6 -> is_recording = ProtoAdapter.BOOL.decode(reader)
            7 -> recorder_participant_id = ProtoAdapter.STRING.decode(reader)
            // Each occurrence of tag 8 appends, so the pinned ids keep their wire order.
            8 -> pinned_peer_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetRoomStateResponse(
          display_title = display_title,
          locked_mode = locked_mode,
          room_uuid = room_uuid,
          room_name = room_name,
          current_peer_id = current_peer_id,
          is_recording = is_recording,
          recorder_participant_id = recorder_participant_id,
          pinned_peer_ids = pinned_peer_ids,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so every known value is copied unchanged and only
      // unknownFields is cleared.
      override fun redact(value: GetRoomStateResponse): GetRoomStateResponse = GetRoomStateResponse(
        display_title = value.display_title,
        locked_mode = value.locked_mode,
        room_uuid = value.room_uuid,
        room_name = value.room_name,
        current_peer_id = value.current_peer_id,
        is_recording = value.is_recording,
        recorder_participant_id = value.recorder_participant_id,
        pinned_peer_ids = value.pinned_peer_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
