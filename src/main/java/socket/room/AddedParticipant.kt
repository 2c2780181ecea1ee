/*
 * Models a protobuf record of an added participant with an id, an optional name and picture, and a
 * custom participant id, and gives Wire an adapter for it. The two plain strings follow proto3
 * default rules and are skipped when empty. The nullable name and picture are skipped only when
 * null, so an empty string for either still reaches the wire. Unrecognised tags are kept as
 * unknown bytes through decode and encode, and equals and hashCode include them.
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

public class AddedParticipant(
  public val id: String = "",
  public val name: String? = null,
  public val picture: String? = null,
  public val custom_participant_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddedParticipant, Nothing>(ADAPTER, unknownFields) {
  // Required by Message; this message has no builder.
  public override fun newBuilder(): Nothing =
      throw AssertionError("Builders are not available for this message")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AddedParticipant) return false
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    if (name != other.name) return false
    if (picture != other.picture) return false
    if (custom_participant_id != other.custom_participant_id) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      // Kotlin's hashCode on a null String? returns 0, so a null name or picture still folds into
      // the hash.
      result = result * 37 + name.hashCode()
      result = result * 37 + picture.hashCode()
      result = result * 37 + custom_participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    // A null name or picture is left out of the output, while id and custom_participant_id always
    // print, even when empty.
    if (name != null) result += """name=${sanitize(name)}"""
    if (picture != null) result += """picture=${sanitize(picture)}"""
    result += """custom_participant_id=${sanitize(custom_participant_id)}"""
    return result.joinToString(prefix = "AddedParticipant{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<AddedParticipant> = object : ProtoAdapter<AddedParticipant>(
      FieldEncoding.LENGTH_DELIMITED, 
      AddedParticipant::class, 
      "type.googleapis.com/socket.room.AddedParticipant", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: AddedParticipant): Int {
        var size = value.unknownFields.size
        // An empty id is skipped by this explicit check, giving 0 bytes.
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        // No empty check here: Wire counts 0 bytes for a null name, but a name of "" still costs a
        // tag and a zero length.
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.picture)
        if (value.custom_participant_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(4, value.custom_participant_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: AddedParticipant): Unit {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        // A name of "" is written and decodes back as "", not null, which keeps the absent and
        // empty cases distinct.
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        if (value.custom_participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.custom_participant_id)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written from the highest tag down because the reverse writer fills from the
      // end, which yields the forward encoder's order.
      public override fun encode(writer: ReverseProtoWriter, `value`: AddedParticipant): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.custom_participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.custom_participant_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      public override fun decode(reader: ProtoReader): AddedParticipant {
        var id: String = ""
        // name and picture start as null, so a missing tag 2 or 3 decodes to null instead of "".
        var name: String? = null
        var picture: String? = null
        var custom_participant_id: String = ""
        // If a tag repeats, each occurrence reassigns its variable, so the last value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            3 -> picture = ProtoAdapter.STRING.decode(reader)
            4 -> custom_participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AddedParticipant(
          id = id,
          name = name,
          picture = picture,
          custom_participant_id = custom_participant_id,
          unknownFields = unknownFields
        )
      }

      // The participant fields are copied as they are; only the unknown bytes are dropped.
      public override fun redact(`value`: AddedParticipant): AddedParticipant = AddedParticipant(
        id = value.id,
        name = value.name,
        picture = value.picture,
        custom_participant_id = value.custom_participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
