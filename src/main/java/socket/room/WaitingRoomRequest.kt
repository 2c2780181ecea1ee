/*
 * Carries a waiting user's id, name and picture as a proto3 message with Wire, under tags 1, 2 and
 * 3 in the companion ADAPTER. All three are plain strings with proto3 defaults. An empty value is
 * never written, and a missing tag decodes to empty, so an empty name and an absent name cannot be
 * told apart. Tags not known here are kept in unknownFields and written back after the known ones.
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
 * A user waiting in the waiting room to be let in.
 */
class WaitingRoomRequest(
  val userId: String = "",
  val name: String = "",
  val picture: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<WaitingRoomRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is WaitingRoomRequest) return false
    // Unknown fields take part in equality, so two requests for the same user with the same name
    // and picture can still differ.
    if (unknownFields != other.unknownFields) return false
    if (userId != other.userId) return false
    if (name != other.name) return false
    if (picture != other.picture) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class and 0 means not yet computed, so a value whose hash
    // really is 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + userId.hashCode()
      result = result * 37 + name.hashCode()
      result = result * 37 + picture.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // All three fields print, even when empty.
    result += """userId=${sanitize(userId)}"""
    result += """name=${sanitize(name)}"""
    result += """picture=${sanitize(picture)}"""
    return result.joinToString(prefix = "WaitingRoomRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<WaitingRoomRequest> = object : ProtoAdapter<WaitingRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      WaitingRoomRequest::class,
      "type.googleapis.com/socket.room.WaitingRoomRequest",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      override fun encodedSize(value: WaitingRoomRequest): Int {
        var size = value.unknownFields.size
        // Each non-empty field adds a tag byte, a length prefix and its bytes. For name set to
        // abc, that is 1 + 1 + 3 = 5 bytes; an empty field adds nothing.
        if (value.userId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.userId)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        if (value.picture != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.picture)
        return size
      }

      override fun encode(writer: ProtoWriter, value: WaitingRoomRequest) {
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userId)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.picture != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        writer.writeBytes(value.unknownFields)
      }

      // This writer builds from the end, so tag 3 goes in first and the unknown fields before all;
      // the result reads tags 1, 2, 3 followed by unknown fields, like the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: WaitingRoomRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.picture != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.picture)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.userId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userId)
      }

      override fun decode(reader: ProtoReader): WaitingRoomRequest {
        var userId: String = ""
        var name: String = ""
        var picture: String = ""
        // Each known tag overwrites its local, so a repeated tag keeps its last value. Other tags
        // go through readUnknownField and come back as unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> userId = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            3 -> picture = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return WaitingRoomRequest(
          userId = userId,
          name = name,
          picture = picture,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps userId, name and picture unchanged and drops only the unknown fields.
      override fun redact(value: WaitingRoomRequest): WaitingRoomRequest = WaitingRoomRequest(
        userId = value.userId,
        name = value.name,
        picture = value.picture,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
