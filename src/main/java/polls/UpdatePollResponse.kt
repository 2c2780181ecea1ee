/*
 * Wraps an optional Poll as the single field of a proto3 response, keeping any unrecognised bytes
 * from decoding. The companion ADAPTER writes tag 1 only when poll is set, and it delegates the
 * size, encoding, decoding and redaction of that field to Poll.ADAPTER.
 */
package polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

class UpdatePollResponse(
  val poll: Poll? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePollResponse, Nothing>(ADAPTER, unknownFields) {
  // Kotlin messages have no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePollResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (poll != other.poll) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null poll folds in as 0; otherwise Poll's own hashCode is used.
      result = result * 37 + (poll?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // With no poll, the result is the bare UpdatePollResponse{}.
    if (poll != null) result += """poll=$poll"""
    return result.joinToString(prefix = "UpdatePollResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<UpdatePollResponse> = object : ProtoAdapter<UpdatePollResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatePollResponse::class, 
      "type.googleapis.com/socket.polls.UpdatePollResponse", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(value: UpdatePollResponse): Int {
        var size = value.unknownFields.size
        // A null poll adds nothing, so an absent tag 1 and a null poll are the same on the wire.
        if (value.poll != null) size += Poll.ADAPTER.encodedSizeWithTag(1, value.poll)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdatePollResponse) {
        if (value.poll != null) Poll.ADAPTER.encodeWithTag(writer, 1, value.poll)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: UpdatePollResponse) {
        // Unknown fields go first here because the reverse writer builds the buffer from the end,
        // which places them after tag 1 in the output.
        writer.writeBytes(value.unknownFields)
        if (value.poll != null) Poll.ADAPTER.encodeWithTag(writer, 1, value.poll)
      }

      override fun decode(reader: ProtoReader): UpdatePollResponse {
        var poll: Poll? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the later Poll replaces the earlier one rather than
            // merging with it.
            1 -> poll = Poll.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdatePollResponse(
          poll = poll,
          unknownFields = unknownFields
        )
      }

      // A null poll stays null; a set poll is redacted by Poll.ADAPTER, and the unknown fields are
      // cleared.
      override fun redact(value: UpdatePollResponse): UpdatePollResponse = UpdatePollResponse(
        poll = value.poll?.let(Poll.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
