/*
 * Models one poll choice as a proto3 message: a text label, an optional count and a list of
 * PollVote entries, plus any bytes the decoder did not recognise. The companion ADAPTER converts
 * it to and from the wire, nesting into PollVote.ADAPTER for each vote. encodedSize, both encode
 * overloads and decode must agree on tags 1 to 3. equals, hashCode and toString cover the same
 * four parts, and hashCode is cached on the base Message after its first use.
 */
package polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

class PollOption(
  val text: String = "",
  val count: Long? = null,
  votes: List<PollVote> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollOption, Nothing>(ADAPTER, unknownFields) {
  val votes: List<PollVote> = immutableCopyOf("votes", votes)

  // Kotlin messages have no builder.
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollOption) return false
    // Unknown fields count toward equality, so options with matching text, count and votes but
    // different unrecognised bytes are unequal.
    if (unknownFields != other.unknownFields) return false
    if (text != other.text) return false
    if (count != other.count) return false
    if (votes != other.votes) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Zero means the hash is not yet cached, so a message whose hash works out to 0 is recomputed
    // on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + text.hashCode()
      // A null count contributes 0, and so does 0L, so null and 0L hash alike even though equals
      // tells them apart.
      result = result * 37 + (count?.hashCode() ?: 0)
      result = result * 37 + votes.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """text=${sanitize(text)}"""
    if (count != null) result += """count=$count"""
    if (votes.isNotEmpty()) result += """votes=$votes"""
    return result.joinToString(prefix = "PollOption{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PollOption> = object : ProtoAdapter<PollOption>(
      FieldEncoding.LENGTH_DELIMITED, 
      PollOption::class, 
      "type.googleapis.com/socket.polls.PollOption", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      override fun encodedSize(value: PollOption): Int {
        var size = value.unknownFields.size
        if (value.text != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.text)
        // Unlike text, count has no default-value check: because it is nullable, an explicit 0L is
        // still written and decodes back as 0L rather than null.
        size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.count)
        size += PollVote.ADAPTER.asRepeated().encodedSizeWithTag(3, value.votes)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PollOption) {
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.text)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.count)
        PollVote.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.votes)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PollOption) {
        // The reverse writer fills its buffer from the end, so the parts go in reverse tag order
        // to yield the same bytes as the forward encoder.
        writer.writeBytes(value.unknownFields)
        PollVote.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.votes)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.count)
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.text)
      }

      override fun decode(reader: ProtoReader): PollOption {
        var text: String = ""
        var count: Long? = null
        val votes = mutableListOf<PollVote>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> text = ProtoAdapter.STRING.decode(reader)
            2 -> count = ProtoAdapter.INT64.decode(reader)
            // Each tag 3 entry appends one vote in wire order, while a repeated tag 1 or 2 keeps
            // only its last value.
            3 -> votes.add(PollVote.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return PollOption(
          text = text,
          count = count,
          votes = votes,
          unknownFields = unknownFields
        )
      }

      // Keeps text and count, redacts each vote through PollVote.ADAPTER, and drops the unknown
      // fields.
      override fun redact(value: PollOption): PollOption = PollOption(
        text = value.text,
        count = value.count,
        votes = value.votes.redactElements(PollVote.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
