/*
 * Models a protobuf message that carries a repeated list of user id strings, and gives Wire an
 * adapter to size, encode, decode and redact it. Decoding collects every tag 1 into the list and
 * keeps any other tag as raw unknown bytes. Both encoders write those bytes back out, so data this
 * class does not recognise survives a decode-encode round trip. equals and hashCode cover the ids
 * and the unknown bytes.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class AcceptWaitingRoomRequests(
  user_ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AcceptWaitingRoomRequests, Nothing>(ADAPTER, unknownFields) {
  /**
   * The caller's list is copied into an immutable list, so later changes to the list passed in do
   * not change this message.
   */
  public val user_ids: List<String> = immutableCopyOf("user_ids", user_ids)

  // Required by Message; this message has no builder.
  public override fun newBuilder(): Nothing =
      throw AssertionError("Builders are not available for this message")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AcceptWaitingRoomRequests) return false
    // Unknown bytes are compared too, so two messages with the same ids but different unrecognised
    // data are not equal.
    if (unknownFields != other.unknownFields) return false
    if (user_ids != other.user_ids) return false
    return true
  }

  public override fun hashCode(): Int {
    // The base class caches the hash, with 0 meaning not yet computed; a hash that really is 0 is
    // recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so a message with no ids prints as AcceptWaitingRoomRequests{}.
    if (user_ids.isNotEmpty()) result += """user_ids=${sanitize(user_ids)}"""
    return result.joinToString(prefix = "AcceptWaitingRoomRequests{", separator = ", ", postfix =
        "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<AcceptWaitingRoomRequests> = object :
        ProtoAdapter<AcceptWaitingRoomRequests>(
      FieldEncoding.LENGTH_DELIMITED, 
      AcceptWaitingRoomRequests::class, 
      "type.googleapis.com/socket.room.AcceptWaitingRoomRequests", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: AcceptWaitingRoomRequests): Int {
        var size = value.unknownFields.size
        // An empty list adds nothing; with two ids, each one pays for its own tag plus a
        // length-prefixed string.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.user_ids)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: AcceptWaitingRoomRequests): Unit {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so it writes fields in the opposite
      // order to the forward encoder and produces the same bytes.
      public override fun encode(writer: ReverseProtoWriter, `value`: AcceptWaitingRoomRequests): Unit {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.user_ids)
      }

      public override fun decode(reader: ProtoReader): AcceptWaitingRoomRequests {
        val user_ids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 appends one id, so ids keep their wire order and duplicates are kept.
            1 -> user_ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return AcceptWaitingRoomRequests(
          user_ids = user_ids,
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: AcceptWaitingRoomRequests): AcceptWaitingRoomRequests =
          AcceptWaitingRoomRequests(
        user_ids = value.user_ids,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
