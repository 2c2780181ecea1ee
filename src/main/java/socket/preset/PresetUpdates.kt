/*
 * Defines a protobuf message on the Wire runtime that carries optional changes to a preset's
 * permissions and settings. These are nested polls, plugins, chat, connected-meetings and media
 * updates, a waiting room type, a recorder type and a set of boolean flags. Every field is
 * nullable, and null means the field is absent on the wire, so a receiver can tell an unset flag
 * from one set to false. The companion ADAPTER does all wire work: decode reads tags into local
 * variables and then calls the constructor, and the two encode methods write the same bytes in
 * opposite directions. encodedSize must agree with both encode methods. Unrecognized tags and enum
 * numbers this code cannot map are kept in unknownFields, so they survive a decode and re-encode.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString
import socket.room.PresetInfo

/**
 * Immutable value: every property is a val and there is no builder, so a changed update is made by
 * calling the constructor again with named arguments. unknownFields holds the raw bytes of fields
 * that decode did not map to a property, and it defaults to empty for messages built in code.
 */
class PresetUpdates(
  val polls: PollSettings? = null,
  val plugins: PluginsPermissionsUpdate? = null,
  val chat: ChatPermissionUpdate? = null,
  val accept_waiting_requests: Boolean? = null,
  val can_accept_production_requests: Boolean? = null,
  val can_edit_display_name: Boolean? = null,
  val can_record: Boolean? = null,
  val can_livestream: Boolean? = null,
  val can_spotlight: Boolean? = null,
  val disable_participant_audio: Boolean? = null,
  val disable_participant_screensharing: Boolean? = null,
  val disable_participant_video: Boolean? = null,
  val kick_participant: Boolean? = null,
  val pin_participant: Boolean? = null,
  val transcription_enabled: Boolean? = null,
  val waiting_room_type: WaitingRoomType? = null,
  val is_recorder: Boolean? = null,
  val recorder_type: PresetInfo? = null,
  val hidden_participant: Boolean? = null,
  val show_participant_list: Boolean? = null,
  val can_change_participant_permissions: Boolean? = null,
  val connected_meetings: ConnectedMeetingPermissionUpdate? = null,
  val media: MediaPermissionUpdate? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PresetUpdates, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws UnsupportedOperationException, so code that asks this message for a Wire builder
   * fails at run time; copy the values into a new constructor call instead.
   */
  override fun newBuilder(): Nothing = throw UnsupportedOperationException()

  /**
   * Field-by-field equality that also compares unknownFields, so two decoded messages with the
   * same known values but different unrecognized bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PresetUpdates) return false
    if (unknownFields != other.unknownFields) return false
    if (polls != other.polls) return false
    if (plugins != other.plugins) return false
    if (chat != other.chat) return false
    if (accept_waiting_requests != other.accept_waiting_requests) return false
    if (can_accept_production_requests != other.can_accept_production_requests) return false
    if (can_edit_display_name != other.can_edit_display_name) return false
    if (can_record != other.can_record) return false
    if (can_livestream != other.can_livestream) return false
    if (can_spotlight != other.can_spotlight) return false
    if (disable_participant_audio != other.disable_participant_audio) return false
    if (disable_participant_screensharing != other.disable_participant_screensharing) return false
    if (disable_participant_video != other.disable_participant_video) return false
    if (kick_participant != other.kick_participant) return false
    if (pin_participant != other.pin_participant) return false
    if (transcription_enabled != other.transcription_enabled) return false
    // An enum number that decode could not map leaves this property null and sits in unknownFields
    // instead, so it still affects equality through the unknownFields check above.
    if (waiting_room_type != other.waiting_room_type) return false
    if (is_recorder != other.is_recorder) return false
    if (recorder_type != other.recorder_type) return false
    if (hidden_participant != other.hidden_participant) return false
    if (show_participant_list != other.show_participant_list) return false
    if (can_change_participant_permissions != other.can_change_participant_permissions) return false
    if (connected_meetings != other.connected_meetings) return false
    if (media != other.media) return false
    return true
  }

  /**
   * Folds unknownFields and then every property in declaration order into one Int as result * 37 +
   * fieldHash, using 0 for a null property, and stores the outcome in the base class so later
   * calls skip the work.
   */
  override fun hashCode(): Int {
    // Cached in the base class; 0 means not computed yet
    var result = super.hashCode
    // If the combined value itself comes out as 0, it is recomputed on every call because 0 reads
    // as not cached; the answer stays correct, only slower. Int multiplication wraps on overflow,
    // which does no harm to a hash.
    if (result == 0) {
      result = unknownFields.hashCode()
      // Worked step: if result is 5 and polls is null, result becomes 5 * 37 + 0 = 185; a non-null
      // property adds its own hash in place of the 0.
      result = result * 37 + (polls?.hashCode() ?: 0)
      result = result * 37 + (plugins?.hashCode() ?: 0)
      result = result * 37 + (chat?.hashCode() ?: 0)
      result = result * 37 + (accept_waiting_requests?.hashCode() ?: 0)
      result = result * 37 + (can_accept_production_requests?.hashCode() ?: 0)
      result = result * 37 + (can_edit_display_name?.hashCode() ?: 0)
      result = result * 37 + (can_record?.hashCode() ?: 0)
      result = result * 37 + (can_livestream?.hashCode() ?: 0)
      result = result * 37 + (can_spotlight?.hashCode() ?: 0)
      result = result * 37 + (disable_participant_audio?.hashCode() ?: 0)
      result = result * 37 + (disable_participant_screensharing?.hashCode() ?: 0)
      result = result * 37 + (disable_participant_video?.hashCode() ?: 0)
      result = result * 37 + (kick_participant?.hashCode() ?: 0)
      result = result * 37 + (pin_participant?.hashCode() ?: 0)
      result = result * 37 + (transcription_enabled?.hashCode() ?: 0)
      result = result * 37 + (waiting_room_type?.hashCode() ?: 0)
      result = result * 37 + (is_recorder?.hashCode() ?: 0)
      result = result * 37 + (recorder_type?.hashCode() ?: 0)
      result = result * 37 + (hidden_participant?.hashCode() ?: 0)
      result = result * 37 + (show_participant_list?.hashCode() ?: 0)
      result = result * 37 + (can_change_participant_permissions?.hashCode() ?: 0)
      result = result * 37 + (connected_meetings?.hashCode() ?: 0)
      result = result * 37 + (media?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * Lists only non-null properties in declaration order and never prints unknownFields. For
   * example, can_record = true and kick_participant = false with everything else null gives
   * PresetUpdates{can_record=true, kick_participant=false}, and a message with every property null
   * prints PresetUpdates{}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (polls != null) result += """polls=$polls"""
    if (plugins != null) result += """plugins=$plugins"""
    if (chat != null) result += """chat=$chat"""
    if (accept_waiting_requests != null) result += """accept_waiting_requests=$accept_waiting_requests"""
    if (can_accept_production_requests != null) result +=
        """can_accept_production_requests=$can_accept_production_requests"""
    if (can_edit_display_name != null) result += """can_edit_display_name=$can_edit_display_name"""
    if (can_record != null) result += """can_record=$can_record"""
    if (can_livestream != null) result += """can_livestream=$can_livestream"""
    if (can_spotlight != null) result += """can_spotlight=$can_spotlight"""
    if (disable_participant_audio != null) result += """disable_participant_audio=$disable_participant_audio"""
    if (disable_participant_screensharing != null)
        result += """disable_participant_screensharing=$disable_participant_screensharing"""
    if (disable_participant_video != null) result += """disable_participant_video=$disable_participant_video"""
    if (kick_participant != null) result += """kick_participant=$kick_participant"""
    if (pin_participant != null) result += """pin_participant=$pin_participant"""
    if (transcription_enabled != null) result += """transcription_enabled=$transcription_enabled"""
    if (waiting_room_type != null) result += """waiting_room_type=$waiting_room_type"""
    if (is_recorder != null) result += """is_recorder=$is_recorder"""
    if (recorder_type != null) result += """recorder_type=$recorder_type"""
    if (hidden_participant != null) result += """hidden_participant=$hidden_participant"""
    if (show_participant_list != null) result += """show_participant_list=$show_participant_list"""
    if (can_change_participant_permissions != null)
        result += """can_change_participant_permissions=$can_change_participant_permissions"""
    if (connected_meetings != null) result += """connected_meetings=$connected_meetings"""
    if (media != null) result += """media=$media"""
    return result.joinToString(prefix = "PresetUpdates{", separator = ", ", postfix = "}")
  }

  /**
   * Holds ADAPTER, which the class header passes to the Message base class, so every instance
   * shares this one adapter for size, encode, decode and redact.
   */
  companion object {
    /**
     * Constructor arguments in order: the message is length-delimited when nested in another
     * message, it registers the type URL used when packing into Any, it declares proto3 syntax, it
     * has no identity value (null), and it names the source .proto file.
     */
    val ADAPTER: ProtoAdapter<PresetUpdates> = object : ProtoAdapter<PresetUpdates>(
      FieldEncoding.LENGTH_DELIMITED, 
      PresetUpdates::class, 
      "type.googleapis.com/socket.preset.PresetUpdates", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      // Returns the exact byte count that encode will write: the raw unknownFields length plus
      // each field's key-and-value size, where a null field adds 0. It must stay in step with both
      // encode methods, because callers can size buffers or length prefixes from it.
      override fun encodedSize(`value`: PresetUpdates): Int {
        var size = value.unknownFields.size
        size += PollSettings.ADAPTER.encodedSizeWithTag(1, value.polls)
        size += PluginsPermissionsUpdate.ADAPTER.encodedSizeWithTag(2, value.plugins)
        size += ChatPermissionUpdate.ADAPTER.encodedSizeWithTag(3, value.chat)
        // Worked number: a non-null accept_waiting_requests at tag 4 costs 2 bytes. That is a
        // one-byte key, since (4 << 3) | 0 = 32 is below 128, plus a one-byte value. False still
        // counts, because only null is skipped.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.accept_waiting_requests)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.can_accept_production_requests)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.can_edit_display_name)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.can_record)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.can_livestream)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(9, value.can_spotlight)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(10, value.disable_participant_audio)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(11, value.disable_participant_screensharing)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(12, value.disable_participant_video)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(13, value.kick_participant)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(14, value.pin_participant)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(15, value.transcription_enabled)
        // From tag 16 on, the key is (16 << 3) | 0 = 128 or more, which needs two varint bytes. A
        // boolean at tag 17 therefore costs 3 bytes rather than 2.
        size += WaitingRoomType.ADAPTER.encodedSizeWithTag(16, value.waiting_room_type)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(17, value.is_recorder)
        size += PresetInfo.ADAPTER.encodedSizeWithTag(18, value.recorder_type)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(19, value.hidden_participant)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(20, value.show_participant_list)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(21, value.can_change_participant_permissions)
        size += ConnectedMeetingPermissionUpdate.ADAPTER.encodedSizeWithTag(22, value.connected_meetings)
        size += MediaPermissionUpdate.ADAPTER.encodedSizeWithTag(23, value.media)
        return size
      }

      // Writes fields in ascending tag order, skipping each null one, then appends unknownFields
      // at the end. A new field has to be added here, in the reverse encoder, in encodedSize and
      // in decode, all with the same tag.
      override fun encode(writer: ProtoWriter, `value`: PresetUpdates) {
        PollSettings.ADAPTER.encodeWithTag(writer, 1, value.polls)
        PluginsPermissionsUpdate.ADAPTER.encodeWithTag(writer, 2, value.plugins)
        ChatPermissionUpdate.ADAPTER.encodeWithTag(writer, 3, value.chat)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.accept_waiting_requests)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.can_accept_production_requests)
        ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.can_edit_display_name)
        ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.can_record)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.can_livestream)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.can_spotlight)
        ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.disable_participant_audio)
        ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.disable_participant_screensharing)
        ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.disable_participant_video)
        ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.kick_participant)
        ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.pin_participant)
        ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.transcription_enabled)
        WaitingRoomType.ADAPTER.encodeWithTag(writer, 16, value.waiting_room_type)
        ProtoAdapter.BOOL.encodeWithTag(writer, 17, value.is_recorder)
        PresetInfo.ADAPTER.encodeWithTag(writer, 18, value.recorder_type)
        ProtoAdapter.BOOL.encodeWithTag(writer, 19, value.hidden_participant)
        ProtoAdapter.BOOL.encodeWithTag(writer, 20, value.show_participant_list)
        ProtoAdapter.BOOL.encodeWithTag(writer, 21, value.can_change_participant_permissions)
        ConnectedMeetingPermissionUpdate.ADAPTER.encodeWithTag(writer, 22, value.connected_meetings)
        MediaPermissionUpdate.ADAPTER.encodeWithTag(writer, 23, value.media)
        // Unknown bytes already carry their own keys, so they are copied as they stand without
        // re-tagging.
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its output from the end toward the start, so the calls run in the
      // exact opposite order to the forward encoder: unknownFields first, then tags 23 down to 1.
      // The finished bytes therefore have the same layout as the forward encoder's output, with
      // tag 1 first and unknown fields last.
      override fun encode(writer: ReverseProtoWriter, `value`: PresetUpdates) {
        writer.writeBytes(value.unknownFields)
        MediaPermissionUpdate.ADAPTER.encodeWithTag(writer, 23, value.media)
        ConnectedMeetingPermissionUpdate.ADAPTER.encodeWithTag(writer, 22, value.connected_meetings)
        ProtoAdapter.BOOL.encodeWithTag(writer, 21, value.can_change_participant_permissions)
        ProtoAdapter.BOOL.encodeWithTag(writer, 20, value.show_participant_list)
        ProtoAdapter.BOOL.encodeWithTag(writer, 19, value.hidden_participant)
        PresetInfo.ADAPTER.encodeWithTag(writer, 18, value.recorder_type)
        ProtoAdapter.BOOL.encodeWithTag(writer, 17, value.is_recorder)
        WaitingRoomType.ADAPTER.encodeWithTag(writer, 16, value.waiting_room_type)
        ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.transcription_enabled)
        ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.pin_participant)
        ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.kick_participant)
        ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.disable_participant_video)
        ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.disable_participant_screensharing)
        ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.disable_participant_audio)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.can_spotlight)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.can_livestream)
        ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.can_record)
        ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.can_edit_display_name)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.can_accept_production_requests)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.accept_waiting_requests)
        ChatPermissionUpdate.ADAPTER.encodeWithTag(writer, 3, value.chat)
        PluginsPermissionsUpdate.ADAPTER.encodeWithTag(writer, 2, value.plugins)
        PollSettings.ADAPTER.encodeWithTag(writer, 1, value.polls)
      }

      // Starts every property at null, so any tag missing from the input leaves its property null.
      // Properties are filled as their tags arrive, and the message is built only once the input
      // ends.
      override fun decode(reader: ProtoReader): PresetUpdates {
        var polls: PollSettings? = null
        var plugins: PluginsPermissionsUpdate? = null
        var chat: ChatPermissionUpdate? = null
        var accept_waiting_requests: Boolean? = null
        var can_accept_production_requests: Boolean? = null
        var can_edit_display_name: Boolean? = null
        var can_record: Boolean? = null
        var can_livestream: Boolean? = null
        var can_spotlight: Boolean? = null
        var disable_participant_audio: Boolean? = null
        var disable_participant_screensharing: Boolean? = null
        var disable_participant_video: Boolean? = null
        var kick_participant: Boolean? = null
        var pin_participant: Boolean? = null
        var transcription_enabled: Boolean? = null
        var waiting_room_type: WaitingRoomType? = null
        var is_recorder: Boolean? = null
        var recorder_type: PresetInfo? = null
        var hidden_participant: Boolean? = null
        var show_participant_list: Boolean? = null
        var can_change_participant_permissions: Boolean? = null
        var connected_meetings: ConnectedMeetingPermissionUpdate? = null
        var media: MediaPermissionUpdate? = null
        // forEachTag runs the block once per field key in input order and returns the bytes
        // collected for unknown fields. A tag with no branch goes to readUnknownField, which keeps
        // its bytes for that return value. If a tag appears more than once, the later value
        // replaces the earlier one here, and this includes nested messages, which are not merged.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Nested message fields are decoded by their own adapters from the length-delimited
            // bytes of this field.
            1 -> polls = PollSettings.ADAPTER.decode(reader)
            2 -> plugins = PluginsPermissionsUpdate.ADAPTER.decode(reader)
            3 -> chat = ChatPermissionUpdate.ADAPTER.decode(reader)
            4 -> accept_waiting_requests = ProtoAdapter.BOOL.decode(reader)
            5 -> can_accept_production_requests = ProtoAdapter.BOOL.decode(reader)
            6 -> can_edit_display_name = ProtoAdapter.BOOL.decode(reader)
            7 -> can_record = ProtoAdapter.BOOL.decode(reader)
            8 -> can_livestream = ProtoAdapter.BOOL.decode(reader)
            9 -> can_spotlight = ProtoAdapter.BOOL.decode(reader)
            10 -> disable_participant_audio = ProtoAdapter.BOOL.decode(reader)
            11 -> disable_participant_screensharing = ProtoAdapter.BOOL.decode(reader)
            12 -> disable_participant_video = ProtoAdapter.BOOL.decode(reader)
            13 -> kick_participant = ProtoAdapter.BOOL.decode(reader)
            14 -> pin_participant = ProtoAdapter.BOOL.decode(reader)
            15 -> transcription_enabled = ProtoAdapter.BOOL.decode(reader)
            // Unrecognized enum values are preserved as unknown fields
            16 -> try {
              waiting_room_type = WaitingRoomType.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            17 -> is_recorder = ProtoAdapter.BOOL.decode(reader)
            // recorder_type gets the same handling as tag 16. If PresetInfo.ADAPTER throws
            // EnumConstantNotFoundException, the property is left as it was and the raw number
            // goes to unknownFields under tag 18.
            18 -> try {
              recorder_type = PresetInfo.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            19 -> hidden_participant = ProtoAdapter.BOOL.decode(reader)
            20 -> show_participant_list = ProtoAdapter.BOOL.decode(reader)
            21 -> can_change_participant_permissions = ProtoAdapter.BOOL.decode(reader)
            22 -> connected_meetings = ConnectedMeetingPermissionUpdate.ADAPTER.decode(reader)
            23 -> media = MediaPermissionUpdate.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Attaching the unknown bytes gathered by forEachTag is what lets a decode followed by an
        // encode reproduce fields this code does not understand.
        return PresetUpdates(
          polls = polls,
          plugins = plugins,
          chat = chat,
          accept_waiting_requests = accept_waiting_requests,
          can_accept_production_requests = can_accept_production_requests,
          can_edit_display_name = can_edit_display_name,
          can_record = can_record,
          can_livestream = can_livestream,
          can_spotlight = can_spotlight,
          disable_participant_audio = disable_participant_audio,
          disable_participant_screensharing = disable_participant_screensharing,
          disable_participant_video = disable_participant_video,
          kick_participant = kick_participant,
          pin_participant = pin_participant,
          transcription_enabled = transcription_enabled,
          waiting_room_type = waiting_room_type,
          is_recorder = is_recorder,
          recorder_type = recorder_type,
          hidden_participant = hidden_participant,
          show_participant_list = show_participant_list,
          can_change_participant_permissions = can_change_participant_permissions,
          connected_meetings = connected_meetings,
          media = media,
          unknownFields = unknownFields
        )
      }

      // Builds a copy in which nested messages pass through their own adapters' redact, and null
      // nested messages stay null through ?.let. Booleans and enums are copied as they are, so
      // only nested messages can lose content. unknownFields is replaced by empty bytes, so a
      // redacted copy of a message that carried unknown fields is not equal to the original.
      override fun redact(`value`: PresetUpdates): PresetUpdates = PresetUpdates(
        polls = value.polls?.let(PollSettings.ADAPTER::redact),
        plugins = value.plugins?.let(PluginsPermissionsUpdate.ADAPTER::redact),
        chat = value.chat?.let(ChatPermissionUpdate.ADAPTER::redact),
        accept_waiting_requests = value.accept_waiting_requests,
        can_accept_production_requests = value.can_accept_production_requests,
        can_edit_display_name = value.can_edit_display_name,
        can_record = value.can_record,
        can_livestream = value.can_livestream,
        can_spotlight = value.can_spotlight,
        disable_participant_audio = value.disable_participant_audio,
        disable_participant_screensharing = value.disable_participant_screensharing,
        disable_participant_video = value.disable_participant_video,
        kick_participant = value.kick_participant,
        pin_participant = value.pin_participant,
        transcription_enabled = value.transcription_enabled,
        waiting_room_type = value.waiting_room_type,
        is_recorder = value.is_recorder,
        recorder_type = value.recorder_type,
        hidden_participant = value.hidden_participant,
        show_participant_list = value.show_participant_list,
        can_change_participant_permissions = value.can_change_participant_permissions,
        connected_meetings = value.connected_meetings?.let(ConnectedMeetingPermissionUpdate.ADAPTER::redact),
        media = value.media?.let(MediaPermissionUpdate.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
