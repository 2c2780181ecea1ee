/*
 * Carries a peer's join request to the edge: display and identity strings, a room id, a prejoined
 * flag, a preset blob, a location and RTP capabilities. Every field except room_uuid and prejoined
 * is nullable and counts as absent when null; those two are proto3 scalars whose defaults ("" and
 * false) are never written. The companion ADAPTER turns the class into proto3 bytes and back with
 * tags 1 to 9; encodedSize and both encode methods must stay in step on which fields they skip.
 * The class itself is immutable, and equality, hashing and toString read only its constructor
 * values.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.sanitize
import media2.PeerRtpCapabilities
import okio.ByteString

/**
 * Nullable strings here mean "not sent", so an empty string is still written and survives a round
 * trip, unlike an empty room_uuid, which becomes "".
 */
public class PeerJoinRequest(
  public val display_name: String? = null,
  public val prejoined: Boolean = false,
  public val room_uuid: String = "",
  public val meeting_id: String? = null,
  public val preset: ByteString? = null,
  public val user_id: String? = null,
  public val organization_id: String? = null,
  public val location: GeoLocation? = null,
  public val capabilities: PeerRtpCapabilities? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws; to change a field, build a new PeerJoinRequest from the old one's values.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in proto2 syntax. Use copy() instead.")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinRequest) return false
    // Preserved unknown bytes take part in equality, so a request decoded from a newer sender may
    // not equal one built locally with the same fields.
    if (unknownFields != other.unknownFields) return false
    if (display_name != other.display_name) return false
    if (prejoined != other.prejoined) return false
    if (room_uuid != other.room_uuid) return false
    if (meeting_id != other.meeting_id) return false
    if (preset != other.preset) return false
    if (user_id != other.user_id) return false
    if (organization_id != other.organization_id) return false
    if (location != other.location) return false
    if (capabilities != other.capabilities) return false
    return true
  }

  public override fun hashCode(): Int {
    // Cached in the Message base; only a computed value of exactly 0 is recalculated on each call.
    // Nulls hash to 0 through Kotlin's nullable hashCode.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + display_name.hashCode()
      result = result * 37 + prejoined.hashCode()
      result = result * 37 + room_uuid.hashCode()
      result = result * 37 + meeting_id.hashCode()
      result = result * 37 + preset.hashCode()
      result = result * 37 + user_id.hashCode()
      result = result * 37 + organization_id.hashCode()
      result = result * 37 + location.hashCode()
      result = result * 37 + capabilities.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // String values go through sanitize before joining, while room_uuid and prejoined are printed
    // even at their defaults.
    if (display_name != null) result += """display_name=${sanitize(display_name)}"""
    result += """prejoined=$prejoined"""
    result += """room_uuid=${sanitize(room_uuid)}"""
    if (meeting_id != null) result += """meeting_id=${sanitize(meeting_id)}"""
    // The preset bytes print through ByteString's own toString, not as text.
    if (preset != null) result += """preset=$preset"""
    if (user_id != null) result += """user_id=${sanitize(user_id)}"""
    if (organization_id != null) result += """organization_id=${sanitize(organization_id)}"""
    if (location != null) result += """location=$location"""
    if (capabilities != null) result += """capabilities=$capabilities"""
    return result.joinToString(prefix = "PeerJoinRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PeerJoinRequest> = object : ProtoAdapter<PeerJoinRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinRequest::class, 
      "type.googleapis.com/media.edge.PeerJoinRequest", 
      PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: PeerJoinRequest): Int {
        var size = value.unknownFields.size
        // Nullable fields need no check: a null adds 0 bytes, but a non-null "" still costs 2
        // bytes (key plus zero length).
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name)
        // prejoined = true adds 2 bytes (key 16 and a one-byte varint); false adds nothing,
        // matching the skip in both encode methods.
        if (value.prejoined != false)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.prejoined)
        // A room_uuid of 36 characters adds 1 key byte, 1 length byte and 36 bytes, so 38; "" adds
        // nothing.
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.room_uuid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.meeting_id)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(5, value.preset)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.user_id)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.organization_id)
        size += GeoLocation.ADAPTER.encodedSizeWithTag(8, value.location)
        // The nested capabilities message is sized by its own adapter, including its length
        // prefix.
        size += PeerRtpCapabilities.ADAPTER.encodedSizeWithTag(9, value.capabilities)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PeerJoinRequest) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name)
        if (value.prejoined != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.prejoined)
        // The same default-skipping tests as encodedSize; if one is changed without the other, the
        // declared size no longer matches the bytes written.
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meeting_id)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.preset)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.user_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.organization_id)
        GeoLocation.ADAPTER.encodeWithTag(writer, 8, value.location)
        PeerRtpCapabilities.ADAPTER.encodeWithTag(writer, 9, value.capabilities)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PeerJoinRequest) {
        // Reverse encoding writes unknown fields first and then tags 9 down to 1, so the finished
        // buffer reads in ascending tag order with unknown bytes last.
        writer.writeBytes(value.unknownFields)
        PeerRtpCapabilities.ADAPTER.encodeWithTag(writer, 9, value.capabilities)
        GeoLocation.ADAPTER.encodeWithTag(writer, 8, value.location)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.organization_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.user_id)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.preset)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.meeting_id)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.prejoined != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.prejoined)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name)
      }

      public override fun decode(reader: ProtoReader): PeerJoinRequest {
        var display_name: String? = null
        var prejoined: Boolean = false
        var room_uuid: String = ""
        var meeting_id: String? = null
        var preset: ByteString? = null
        var user_id: String? = null
        var organization_id: String? = null
        var location: GeoLocation? = null
        var capabilities: PeerRtpCapabilities? = null
        // Fields may arrive in any order; each known tag overwrites its local, so a repeated tag
        // keeps the last value, and other tags are collected as unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> display_name = ProtoAdapter.STRING.decode(reader)
            2 -> prejoined = ProtoAdapter.BOOL.decode(reader)
            // An absent tag 3 leaves room_uuid as "", which the caller cannot tell apart from an
            // explicitly empty id.
            3 -> room_uuid = ProtoAdapter.STRING.decode(reader)
            4 -> meeting_id = ProtoAdapter.STRING.decode(reader)
            5 -> preset = ProtoAdapter.BYTES.decode(reader)
            6 -> user_id = ProtoAdapter.STRING.decode(reader)
            7 -> organization_id = ProtoAdapter.STRING.decode(reader)
            8 -> location = GeoLocation.ADAPTER.decode(reader)
            9 -> capabilities = PeerRtpCapabilities.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Fields never seen keep their defaults: null, false or "".
        return PeerJoinRequest(
          display_name = display_name,
          prejoined = prejoined,
          room_uuid = room_uuid,
          meeting_id = meeting_id,
          preset = preset,
          user_id = user_id,
          organization_id = organization_id,
          location = location,
          capabilities = capabilities,
          unknownFields = unknownFields
        )
      }

      // Only the two nested messages are passed through their adapters' redact; all strings and
      // the preset bytes are copied unchanged, and unknown fields are dropped.
      public override fun redact(value: PeerJoinRequest): PeerJoinRequest = PeerJoinRequest(
        display_name = value.display_name,
        prejoined = value.prejoined,
        room_uuid = value.room_uuid,
        meeting_id = value.meeting_id,
        preset = value.preset,
        user_id = value.user_id,
        organization_id = value.organization_id,
        location = value.location?.let(GeoLocation.ADAPTER::redact),
        capabilities = value.capabilities?.let(PeerRtpCapabilities.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
