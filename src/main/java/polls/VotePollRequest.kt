/*
 * Carries a vote as a proto3 request: the poll_id string and an index Long, plus unrecognised
 * bytes from decoding. The companion ADAPTER omits either field when it holds its default ("" or
 * 0L), and decode starts from those same defaults. As a result, an unset field and a default one
 * cannot be told apart once encoded.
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

class VotePollRequest(
  val poll_id: String = "",
  val index: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<VotePollRequest, Nothing>(ADAPTER, unknownFields) {
  // Kotlin messages have no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is VotePollRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (poll_id != other.poll_id) return false
    if (index != other.index) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + poll_id.hashCode()
      result = result * 37 + index.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """poll_id=${sanitize(poll_id)}"""
    // index is printed even when it is 0, so the output never omits it.
    result += """index=$index"""
    return result.joinToString(prefix = "VotePollRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<VotePollRequest> = object : ProtoAdapter<VotePollRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      VotePollRequest::class, 
      "type.googleapis.com/socket.polls.VotePollRequest", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(value: VotePollRequest): Int {
        var size = value.unknownFields.size
        // Worked size: poll_id "abc" costs 1 tag + 1 length + 3 bytes = 5, and index 5 costs 1 tag
        // + 1 varint byte = 2, for 7 in all.
        if (value.poll_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.poll_id)
        // A negative index is sign-extended as an INT64 varint and takes 10 bytes plus the tag.
        if (value.index != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.index)
        return size
      }

      override fun encode(writer: ProtoWriter, value: VotePollRequest) {
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
        if (value.index != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.index)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: VotePollRequest) {
        writer.writeBytes(value.unknownFields)
        // Reverse writing puts index before poll_id so that the final bytes read tag 1 then tag 2,
        // the same order the forward encoder writes.
        if (value.index != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.index)
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
      }

      override fun decode(reader: ProtoReader): VotePollRequest {
        var poll_id: String = ""
        var index: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> poll_id = ProtoAdapter.STRING.decode(reader)
            // A later tag 2 overwrites an earlier one, and no range check is made, so any Long,
            // negatives included, is accepted.
            2 -> index = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return VotePollRequest(
          poll_id = poll_id,
          index = index,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps poll_id and index and clears only the unknown fields.
      override fun redact(value: VotePollRequest): VotePollRequest = VotePollRequest(
        poll_id = value.poll_id,
        index = value.index,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
