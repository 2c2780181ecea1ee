/*
 * Models a single vote as a proto3 message holding two strings, user_id and name, plus
 * unrecognised bytes kept from decoding. Its companion ADAPTER sizes, writes and reads tags 1 and
 * 2. PollOption relies on this adapter for its repeated votes field, so changing the tags here
 * also changes how PollOption bytes decode.
 */
package polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.sanitize
import okio.ByteString

class PollVote(
  val user_id: String = "",
  val name: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollVote, Nothing>(ADAPTER, unknownFields) {
  // Kotlin messages have no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollVote) return false
    if (unknownFields != other.unknownFields) return false
    if (user_id != other.user_id) return false
    if (name != other.name) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Worked fold: starting from the unknown fields' hash h, the result is (h * 37 + user_id
      // hash) * 37 + name hash, which is cached once it is nonzero.
      result = result * 37 + user_id.hashCode()
      result = result * 37 + name.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """user_id=${sanitize(user_id)}"""
    // Both strings are always printed, even when empty, and both pass through sanitize.
    result += """name=${sanitize(name)}"""
    return result.joinToString(prefix = "PollVote{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PollVote> = object : ProtoAdapter<PollVote>(
      FieldEncoding.LENGTH_DELIMITED, 
      PollVote::class, 
      "type.googleapis.com/socket.polls.PollVote", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(value: PollVote): Int {
        var size = value.unknownFields.size
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
        // Empty strings are the proto3 default and are skipped, so PollVote() sizes to 0 plus its
        // unknown bytes. For user_id "u1" and name "Ann", the size is (1 tag + 1 length + 2) + (1
        // + 1 + 3) = 9.
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PollVote) {
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        writer.writeBytes(value.unknownFields)
      }

      // Writes back to front: unknown fields first, then tag 2, then tag 1, so the finished buffer
      // matches the forward encoder's order.
      override fun encode(writer: ReverseProtoWriter, value: PollVote) {
        writer.writeBytes(value.unknownFields)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
      }

      override fun decode(reader: ProtoReader): PollVote {
        var user_id: String = ""
        var name: String = ""
        // A missing tag leaves its string as "", which matches the default skipped on encode, so
        // round trips keep the known fields unchanged.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user_id = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PollVote(
          user_id = user_id,
          name = name,
          unknownFields = unknownFields
        )
      }

      // Redaction leaves user_id and name as they are and removes only the unknown fields.
      override fun redact(value: PollVote): PollVote = PollVote(
        user_id = value.user_id,
        name = value.name,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
