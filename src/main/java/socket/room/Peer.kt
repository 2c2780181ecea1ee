/*
 * Represents a participant as an immutable proto3 message, with ids and display name as
 * implicit-presence strings, an optional stage type, custom id, preset id and picture URL, a
 * waitlisted flag and an optional nested Flags message, plus the Wire ProtoAdapter for it.
 * JoinRoomRequest embeds it under field 1 and reaches it through this ADAPTER. Decode collects
 * fields into locals and builds one Peer, keeping unrecognized tags and enum values in
 * unknownFields so that encode writes them back after the known fields. encodedSize has to match
 * both encode methods byte for byte, and all three use the same skip rules.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Defaults match the proto3 zero values that the encoder skips, so a decoded Peer cannot tell an
 * explicit empty peer_id or a false waitlisted from a missing one.
 */
class Peer(
    val peer_id: String = "",
    val user_id: String = "",
    val display_name: String = "",
    val stageType: socket.room.StageType? = null,
  val customParticipantId: String? = null,
  val presetId: String? = null,
  val displayPictureUrl: String? = null,
  val waitlisted: Boolean = false,
  val flags: socket.room.Flags? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Peer, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Peer) return false
    // Unknown fields count toward equality, so a Peer decoded from bytes with extra tags is not
    // equal to one built by hand with the same known fields.
    if (unknownFields != other.unknownFields) return false
    if (peer_id != other.peer_id) return false
    if (user_id != other.user_id) return false
    if (display_name != other.display_name) return false
    if (stageType != other.stageType) return false
    if (customParticipantId != other.customParticipantId) return false
    if (presetId != other.presetId) return false
    if (displayPictureUrl != other.displayPictureUrl) return false
    if (waitlisted != other.waitlisted) return false
    if (flags != other.flags) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode after the first call; 0 marks an empty cache, so a
    // result of exactly 0 is recomputed each time.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_id.hashCode()
      result = result * 37 + user_id.hashCode()
      result = result * 37 + display_name.hashCode()
      result = result * 37 + (stageType?.hashCode() ?: 0)
      result = result * 37 + (customParticipantId?.hashCode() ?: 0)
      result = result * 37 + (presetId?.hashCode() ?: 0)
      result = result * 37 + (displayPictureUrl?.hashCode() ?: 0)
      result = result * 37 + waitlisted.hashCode()
      result = result * 37 + (flags?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // peer_id, user_id, display_name and waitlisted are always printed, even at their defaults,
    // whereas the nullable fields appear only when set.
    result += """peer_id=${sanitize(peer_id)}"""
    result += """user_id=${sanitize(user_id)}"""
    result += """display_name=${sanitize(display_name)}"""
    if (stageType != null) result += """stage_type=$stageType"""
    if (customParticipantId != null) result +=
        """custom_participant_id=${sanitize(customParticipantId)}"""
    if (presetId != null) result += """preset_id=${sanitize(presetId)}"""
    if (displayPictureUrl != null) result += """display_picture_url=${sanitize(displayPictureUrl)}"""
    result += """waitlisted=$waitlisted"""
    if (flags != null) result += """flags=$flags"""
    return result.joinToString(prefix = "Peer{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<Peer> = object : ProtoAdapter<Peer>(
      FieldEncoding.LENGTH_DELIMITED, 
      Peer::class, 
      "type.googleapis.com/socket.room.Peer", 
      PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      override fun encodedSize(`value`: Peer): Int {
        var size = value.unknownFields.size
        // Example: peer_id "ab" costs 1 key byte for field 1, 1 length byte and 2 data bytes, 4 in
        // total; an empty peer_id costs nothing.
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peer_id)
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_id)
        if (value.display_name != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(3, value.display_name)
        // stageType and the three nullable strings need no null check, because the adapter counts
        // and writes nothing for a null value.
        size += socket.room.StageType.ADAPTER.encodedSizeWithTag(4, value.stageType)
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.customParticipantId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.presetId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.displayPictureUrl)
        // waitlisted is sent only when true and then takes 2 bytes: 1 key byte for field 8 as a
        // varint and 1 value byte.
        if (value.waitlisted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.waitlisted)
        // flags is a nested message, so its size includes its own length prefix; it is left out
        // entirely when null.
        if (value.flags != null) size += socket.room.Flags.ADAPTER.encodedSizeWithTag(9, value.flags)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: Peer) {
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_id)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.display_name)
        socket.room.StageType.ADAPTER.encodeWithTag(writer, 4, value.stageType)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetId)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.displayPictureUrl)
        if (value.waitlisted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.waitlisted)
        if (value.flags != null) socket.room.Flags.ADAPTER.encodeWithTag(writer, 9, value.flags)
        // Unknown fields go last, after the known fields in ascending number order, which is the
        // same layout the reverse encode below produces.
        writer.writeBytes(value.unknownFields)
      }

      // Written back to front, unknown fields first and peer_id last give the same final bytes as
      // the forward encode, so both methods must keep identical skip conditions.
      override fun encode(writer: ReverseProtoWriter, `value`: Peer) {
        writer.writeBytes(value.unknownFields)
        if (value.flags != null) socket.room.Flags.ADAPTER.encodeWithTag(writer, 9, value.flags)
        if (value.waitlisted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.waitlisted)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.displayPictureUrl)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.presetId)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.customParticipantId)
        socket.room.StageType.ADAPTER.encodeWithTag(writer, 4, value.stageType)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.display_name)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_id)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peer_id)
      }

      override fun decode(reader: ProtoReader): Peer {
        var peer_id: String = ""
        var user_id: String = ""
        var display_name: String = ""
        var stageType: socket.room.StageType? = null
        var customParticipantId: String? = null
        var presetId: String? = null
        var displayPictureUrl: String? = null
        var waitlisted: Boolean = false
        var flags: socket.room.Flags? = null
        // The block runs once per tag read; a field seen twice keeps its later value, and a second
        // flags message replaces the first rather than merging with it.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer_id = ProtoAdapter.STRING.decode(reader)
            2 -> user_id = ProtoAdapter.STRING.decode(reader)
            3 -> display_name = ProtoAdapter.STRING.decode(reader)
            // A stage type number with no StageType constant leaves stageType null and is stored
            // as an unknown varint under tag 4, so it is still written out on re-encode.
            4 -> try {
              stageType = socket.room.StageType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Unrecognized enum values are preserved as unknown fields.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            5 -> customParticipantId = ProtoAdapter.STRING.decode(reader)
            6 -> presetId = ProtoAdapter.STRING.decode(reader)
            7 -> displayPictureUrl = ProtoAdapter.STRING.decode(reader)
            8 -> waitlisted = ProtoAdapter.BOOL.decode(reader)
            9 -> flags = socket.room.Flags.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Peer(
          peer_id = peer_id,
          user_id = user_id,
          display_name = display_name,
          stageType = stageType,
          customParticipantId = customParticipantId,
          presetId = presetId,
          displayPictureUrl = displayPictureUrl,
          waitlisted = waitlisted,
          flags = flags,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into flags through Flags.ADAPTER and drops unknown fields; the ids,
      // name, preset, picture URL and other scalars are copied as they are.
      override fun redact(value: Peer): Peer = Peer(
        peer_id = value.peer_id,
        user_id = value.user_id,
        display_name = value.display_name,
        stageType = value.stageType,
        customParticipantId = value.customParticipantId,
        presetId = value.presetId,
        displayPictureUrl = value.displayPictureUrl,
        waitlisted = value.waitlisted,
        flags = value.flags?.let(socket.room.Flags.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
