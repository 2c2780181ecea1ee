/*
 * Groups three optional stream permission messages, for video, audio and screenshare, and converts
 * them to and from protobuf bytes through the companion ADAPTER. All three fields share
 * StreamPermission.ADAPTER and differ only by tag number, 1, 2 or 3, so a mixed-up tag would swap
 * media kinds without any error. Encoding writes the fields in tag order and appends any kept
 * unknown bytes. Decoding fills the fields by tag and keeps the rest.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Video, audio and screenshare use the same type, so only the field name and tag tell them apart.
 */
class MediaPermissionUpdate(
  val video: StreamPermission? = null,
  val audio: StreamPermission? = null,
  val screenshare: StreamPermission? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<MediaPermissionUpdate, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MediaPermissionUpdate) return false
    // The unknown bytes are checked first, and then the three streams are compared with their own
    // equals.
    if (unknownFields != other.unknownFields) return false
    if (video != other.video) return false
    if (audio != other.audio) return false
    if (screenshare != other.screenshare) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited field after the first non-zero result, which is safe
    // only because every field is a read-only val.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (video?.hashCode() ?: 0)
      result = result * 37 + (audio?.hashCode() ?: 0)
      result = result * 37 + (screenshare?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String?>()
    if (video != null) result += """video=$video"""
    if (audio != null) result += """audio=$audio"""
    if (screenshare != null) result += """screenshare=$screenshare"""
    // A null stream is skipped, so an update with only audio set shows just the audio entry.
    return result.joinToString(prefix = "MediaPermissionUpdate{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<MediaPermissionUpdate> = object : ProtoAdapter<MediaPermissionUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      MediaPermissionUpdate::class, 
      "type.googleapis.com/socket.preset.MediaPermissionUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: MediaPermissionUpdate): Int {
        var size = value.unknownFields.size
        // Each present stream adds its key byte (10, 18 or 26), its length varint and its nested
        // size. A stream whose nested encoding is 4 bytes adds 6.
        size += StreamPermission.ADAPTER.encodedSizeWithTag(1, value.video)
        size += StreamPermission.ADAPTER.encodedSizeWithTag(2, value.audio)
        size += StreamPermission.ADAPTER.encodedSizeWithTag(3, value.screenshare)
        return size
      }

      override fun encode(writer: ProtoWriter, value: MediaPermissionUpdate) {
        StreamPermission.ADAPTER.encodeWithTag(writer, 1, value.video)
        StreamPermission.ADAPTER.encodeWithTag(writer, 2, value.audio)
        StreamPermission.ADAPTER.encodeWithTag(writer, 3, value.screenshare)
        writer.writeBytes(value.unknownFields)
      }

      // The field order is the reverse of the forward encode because this writer prepends, so both
      // produce identical bytes.
      override fun encode(writer: ReverseProtoWriter, value: MediaPermissionUpdate) {
        writer.writeBytes(value.unknownFields)
        StreamPermission.ADAPTER.encodeWithTag(writer, 3, value.screenshare)
        StreamPermission.ADAPTER.encodeWithTag(writer, 2, value.audio)
        StreamPermission.ADAPTER.encodeWithTag(writer, 1, value.video)
      }

      override fun decode(reader: ProtoReader): MediaPermissionUpdate {
        var video: StreamPermission? = null
        var audio: StreamPermission? = null
        var screenshare: StreamPermission? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> video = StreamPermission.ADAPTER.decode(reader)
            2 -> audio = StreamPermission.ADAPTER.decode(reader)
            // Assignment replaces any earlier value for the same tag, so a repeated screenshare
            // field keeps only its last occurrence.
            3 -> screenshare = StreamPermission.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MediaPermissionUpdate(
          video = video,
          audio = audio,
          screenshare = screenshare,
          unknownFields = unknownFields
        )
      }

      // Each non-null stream goes through StreamPermission's own redaction, nulls stay null, and
      // unknown bytes are cleared.
      override fun redact(value: MediaPermissionUpdate): MediaPermissionUpdate = MediaPermissionUpdate(
        video = value.video?.let(StreamPermission.ADAPTER::redact),
        audio = value.audio?.let(StreamPermission.ADAPTER::redact),
        screenshare = value.screenshare?.let(StreamPermission.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
