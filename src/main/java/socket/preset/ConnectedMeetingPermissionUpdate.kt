/*
 * Carries three optional booleans about connected meetings and converts them to and from protobuf
 * bytes through the companion ADAPTER. Before encoding, the caller learns the byte count from
 * encodedSize, and both encode variants must produce exactly that many bytes in tag order 1, 2, 3,
 * followed by any kept unknown bytes. On decode, ADAPTER reads tags in any order, assigns the
 * matching field, keeps unrecognised tags, and builds an immutable instance. Because the fields
 * are nullable Booleans, false is a real value that gets encoded, while null means the field was
 * never set.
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
 * Each flag has three states: null is unset and is skipped when encoding, while true and false are
 * both written.
 */
class ConnectedMeetingPermissionUpdate(
  val canAlterConnectedMeetings: Boolean? = null,
  val canSwitchToParentMeeting: Boolean? = null,
  val canSwitchConnectedMeetings: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectedMeetingPermissionUpdate, Nothing>(ADAPTER, unknownFields) {
  /**
   * Messages of this type cannot be built step by step; calling this always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConnectedMeetingPermissionUpdate) return false
    // Retained bytes from unrecognised tags are compared first, so they affect equality just as
    // the three flags do.
    if (unknownFields != other.unknownFields) return false
    if (canAlterConnectedMeetings != other.canAlterConnectedMeetings) return false
    if (canSwitchToParentMeeting != other.canSwitchToParentMeeting) return false
    if (canSwitchConnectedMeetings != other.canSwitchConnectedMeetings) return false
    return true
  }

  override fun hashCode(): Int {
    // The value is computed once and stored in the inherited field. Each step multiplies by 37
    // before adding the next flag's hash, so swapping two flag values usually changes the result.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canAlterConnectedMeetings?.hashCode() ?: 0)
      result = result * 37 + (canSwitchToParentMeeting?.hashCode() ?: 0)
      result = result * 37 + (canSwitchConnectedMeetings?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String?>()
    if (canAlterConnectedMeetings != null) result +=
        """can_alter_connected_meetings=$canAlterConnectedMeetings"""
    if (canSwitchToParentMeeting != null) result +=
        """can_switch_to_parent_meeting=$canSwitchToParentMeeting"""
    if (canSwitchConnectedMeetings != null) result +=
        """can_switch_connected_meetings=$canSwitchConnectedMeetings"""
    // Unset flags are omitted, so an instance with only canSwitchToParentMeeting = false prints
    // ConnectedMeetingPermissionUpdate{can_switch_to_parent_meeting=false}.
    return result.joinToString(prefix = "ConnectedMeetingPermissionUpdate{", separator = ", ",
        postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ConnectedMeetingPermissionUpdate> = object : ProtoAdapter<ConnectedMeetingPermissionUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConnectedMeetingPermissionUpdate::class, 
      "type.googleapis.com/socket.preset.ConnectedMeetingPermissionUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: ConnectedMeetingPermissionUpdate): Int {
        var size = value.unknownFields.size
        // A set flag costs two bytes, one key byte and one value byte, and an unset flag costs
        // nothing. All three set therefore gives 6 bytes plus the unknown bytes.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canAlterConnectedMeetings)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canSwitchToParentMeeting)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.canSwitchConnectedMeetings)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConnectedMeetingPermissionUpdate) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canAlterConnectedMeetings)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canSwitchToParentMeeting)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canSwitchConnectedMeetings)
        writer.writeBytes(value.unknownFields)
      }

      // This variant prepends data, so the unknown bytes and then tags 3, 2, 1 are written
      // backwards to give the same forward layout as the encode above.
      override fun encode(writer: ReverseProtoWriter, value: ConnectedMeetingPermissionUpdate) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canSwitchConnectedMeetings)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canSwitchToParentMeeting)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canAlterConnectedMeetings)
      }

      override fun decode(reader: ProtoReader): ConnectedMeetingPermissionUpdate {
        var canAlterConnectedMeetings: Boolean? = null
        var canSwitchToParentMeeting: Boolean? = null
        var canSwitchConnectedMeetings: Boolean? = null
        // forEachTag runs this block once per field read and returns the bytes of every tag sent
        // to readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> canAlterConnectedMeetings = ProtoAdapter.BOOL.decode(reader)
            2 -> canSwitchToParentMeeting = ProtoAdapter.BOOL.decode(reader)
            // When a tag appears twice, the last value read wins.
            3 -> canSwitchConnectedMeetings = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConnectedMeetingPermissionUpdate(
          canAlterConnectedMeetings = canAlterConnectedMeetings,
          canSwitchToParentMeeting = canSwitchToParentMeeting,
          canSwitchConnectedMeetings = canSwitchConnectedMeetings,
          unknownFields = unknownFields
        )
      }

      // The flags are copied as they are, because plain booleans have nothing to redact; only the
      // unknown bytes are cleared.
      override fun redact(value: ConnectedMeetingPermissionUpdate): ConnectedMeetingPermissionUpdate =
          ConnectedMeetingPermissionUpdate(
        canAlterConnectedMeetings = value.canAlterConnectedMeetings,
        canSwitchToParentMeeting = value.canSwitchToParentMeeting,
        canSwitchConnectedMeetings = value.canSwitchConnectedMeetings,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
