/*
 * Defines a protobuf message carrying nine string fields about a livestream event, built on the
 * Wire runtime, together with the adapter that converts it to and from proto3 bytes. Callers build
 * an instance through the constructor, and the companion ADAPTER sizes, encodes, decodes and
 * redacts it. Empty strings are treated as absent: they are never written, and a field missing
 * from the input decodes back to "". Bytes for tags other than 1–9 are kept in unknownFields, so a
 * decode followed by an encode passes them through.
 */
package app.livestreaming

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Every field defaults to "", which is also the proto3 default, so a freshly built instance
 * encodes to zero bytes. The unknownFields value holds the raw bytes of unrecognised tags that
 * decode found.
 */
class LiveStreamingEvent(
    val livestream_id: String = "",
    val err_message: String = "",
    val name: String = "",
    val meeting_id: String = "",
    val playback_url: String = "",
    val org_id: String = "",
    val room_name: String = "",
    val room_uuid: String = "",
    val status: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<LiveStreamingEvent, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder is generated, so calling this always throws. To change a field, construct a new
   * instance with named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LiveStreamingEvent) return false
    // Unknown bytes take part in equality, so two events with the same nine fields but different
    // unrecognised tags compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (livestream_id != other.livestream_id) return false
    if (err_message != other.err_message) return false
    if (name != other.name) return false
    if (meeting_id != other.meeting_id) return false
    if (playback_url != other.playback_url) return false
    if (org_id != other.org_id) return false
    if (room_name != other.room_name) return false
    if (room_uuid != other.room_uuid) return false
    if (status != other.status) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class, with 0 meaning it has not been computed yet. If the
    // real hash happens to be 0, it is recomputed on each call but still gives the same value.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field folds in as result * 37 + hash, in declaration order, so swapping two fields
      // changes the result. The same fields as equals are used, which keeps equal objects hashing
      // equally.
      result = result * 37 + livestream_id.hashCode()
      result = result * 37 + err_message.hashCode()
      result = result * 37 + name.hashCode()
      result = result * 37 + meeting_id.hashCode()
      result = result * 37 + playback_url.hashCode()
      result = result * 37 + org_id.hashCode()
      result = result * 37 + room_name.hashCode()
      result = result * 37 + room_uuid.hashCode()
      result = result * 37 + status.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """livestream_id=${sanitize(livestream_id)}"""
    result += """err_message=${sanitize(err_message)}"""
    result += """name=${sanitize(name)}"""
    result += """meeting_id=${sanitize(meeting_id)}"""
    result += """playback_url=${sanitize(playback_url)}"""
    result += """org_id=${sanitize(org_id)}"""
    result += """room_name=${sanitize(room_name)}"""
    result += """room_uuid=${sanitize(room_uuid)}"""
    result += """status=${sanitize(status)}"""
    // Every field is listed, even when empty, for example LiveStreamingEvent{livestream_id=a,
    // err_message=, ...}.
    return result.joinToString(prefix = "LiveStreamingEvent{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<LiveStreamingEvent> = object : ProtoAdapter<LiveStreamingEvent>(
      FieldEncoding.LENGTH_DELIMITED, 
      LiveStreamingEvent::class, 
      "type.googleapis.com/socket.livestreaming.LiveStreamingEvent",
      Syntax.PROTO_3,
      null, 
      "socket/livestreaming.proto"
    ) {
      // This must match exactly what encode writes. For example, livestream_id "abc" adds 5 bytes:
      // one byte for the key (tag 1, length-delimited), one for the length, and 3 for the text.
      override fun encodedSize(value: LiveStreamingEvent): Int {
        var size = value.unknownFields.size
        if (value.livestream_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.livestream_id)
        if (value.err_message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.err_message)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
        if (value.meeting_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.meeting_id)
        if (value.playback_url != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.playback_url)
        if (value.org_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.org_id)
        if (value.room_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.room_name)
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.room_uuid)
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.status)
        return size
      }

      // Fields are written in ascending tag order with the unknown bytes last, and an empty string
      // is skipped just as encodedSize skips it.
      override fun encode(writer: ProtoWriter, value: LiveStreamingEvent) {
        if (value.livestream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.livestream_id)
        if (value.err_message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.err_message)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
        if (value.meeting_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meeting_id)
        if (value.playback_url != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.playback_url)
        if (value.org_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.org_id)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.room_name)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.room_uuid)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.status)
        writer.writeBytes(value.unknownFields)
      }

      // A reverse writer lays out bytes from the end backwards, so the steps run in the opposite
      // order to produce the same layout as the forward encode. A new field must be added to both
      // encoders and to encodedSize.
      override fun encode(writer: ReverseProtoWriter, value: LiveStreamingEvent) {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.status)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.room_uuid)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.room_name)
        if (value.org_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.org_id)
        if (value.playback_url != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.playback_url)
        if (value.meeting_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meeting_id)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
        if (value.err_message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.err_message)
        if (value.livestream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.livestream_id)
      }

      override fun decode(reader: ProtoReader): LiveStreamingEvent {
        // The locals start at "" so that any tag absent from the input leaves its field at the
        // proto3 default.
        var livestreamId: String = ""
        var errMessage: String = ""
        var name: String = ""
        var meetingId: String = ""
        var playbackUrl: String = ""
        var orgId: String = ""
        var roomName: String = ""
        var roomUuid: String = ""
        var status: String = ""
        // forEachTag reads each tag until the message ends and returns the bytes collected by
        // readUnknownField. If a tag occurs twice, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> livestreamId = ProtoAdapter.STRING.decode(reader)
            2 -> errMessage = ProtoAdapter.STRING.decode(reader)
            3 -> name = ProtoAdapter.STRING.decode(reader)
            4 -> meetingId = ProtoAdapter.STRING.decode(reader)
            5 -> playbackUrl = ProtoAdapter.STRING.decode(reader)
            6 -> orgId = ProtoAdapter.STRING.decode(reader)
            7 -> roomName = ProtoAdapter.STRING.decode(reader)
            8 -> roomUuid = ProtoAdapter.STRING.decode(reader)
            9 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LiveStreamingEvent(
          livestream_id = livestreamId,
          err_message = errMessage,
          name = name,
          meeting_id = meetingId,
          playback_url = playbackUrl,
          org_id = orgId,
          room_name = roomName,
          room_uuid = roomUuid,
          status = status,
          unknownFields = unknownFields
        )
      }

      // Redaction copies all nine values unchanged and only drops the unknown bytes.
      override fun redact(value: LiveStreamingEvent): LiveStreamingEvent = LiveStreamingEvent(
        livestream_id = value.livestream_id,
        err_message = value.err_message,
        name = value.name,
        meeting_id = value.meeting_id,
        playback_url = value.playback_url,
        org_id = value.org_id,
        room_name = value.room_name,
        room_uuid = value.room_uuid,
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
