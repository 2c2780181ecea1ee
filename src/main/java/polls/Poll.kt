/*
 * Models a poll message with an id, two creator strings, a question, a list of PollOption
 * messages, two flags and a list of vote strings. The companion ADAPTER handles its proto3
 * encoding. encodedSize and both encode overloads apply the same default-skipping tests, so the
 * computed size matches the bytes written. Decode starts each singular field at its default and
 * appends repeated entries in arrival order, and unrecognised tags are kept in unknownFields so
 * they can be encoded again. Nested options are sized, written, read and redacted through
 * PollOption.ADAPTER.
 */
package polls

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Unlike the request message, every string here is non-null with a proto3 default. Once a field
 * holds its default, it cannot be told apart from one that was never set.
 */
public class Poll(
  public val poll_id: String = "",
  public val created_by: String = "",
  public val created_by_user_id: String = "",
  public val question: String = "",
  options: List<PollOption> = emptyList(),
  public val hide_votes: Boolean = false,
  public val anonymous: Boolean = false,
  votes: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Poll, Nothing>(ADAPTER, unknownFields) {
  public val options: List<PollOption> = immutableCopyOf("options", options)

  /**
   * votes is a flat list of strings kept in wire order. Nothing in this class checks it against
   * options or counts it.
   */
  public val votes: List<String> = immutableCopyOf("votes", votes)

  // These messages are built through their constructor only.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Poll) return false
    if (unknownFields != other.unknownFields) return false
    if (poll_id != other.poll_id) return false
    if (created_by != other.created_by) return false
    if (created_by_user_id != other.created_by_user_id) return false
    if (question != other.question) return false
    // List equality compares option messages pairwise in order, so the same options in a different
    // order make two polls unequal.
    if (options != other.options) return false
    if (hide_votes != other.hide_votes) return false
    if (anonymous != other.anonymous) return false
    if (votes != other.votes) return false
    return true
  }

  public override fun hashCode(): Int {
    // On the first call, nine values are folded in with multiplier 37, starting from the hash of
    // the unknown bytes, and the result is stored. Later calls return the stored number.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + poll_id.hashCode()
      result = result * 37 + created_by.hashCode()
      result = result * 37 + created_by_user_id.hashCode()
      result = result * 37 + question.hashCode()
      result = result * 37 + options.hashCode()
      result = result * 37 + hide_votes.hashCode()
      result = result * 37 + anonymous.hashCode()
      result = result * 37 + votes.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """poll_id=${sanitize(poll_id)}"""
    result += """created_by=${sanitize(created_by)}"""
    result += """created_by_user_id=${sanitize(created_by_user_id)}"""
    result += """question=${sanitize(question)}"""
    // Options print through PollOption's own toString without sanitize, while the votes list goes
    // through sanitize like the single strings.
    if (options.isNotEmpty()) result += """options=$options"""
    result += """hide_votes=$hide_votes"""
    result += """anonymous=$anonymous"""
    if (votes.isNotEmpty()) result += """votes=${sanitize(votes)}"""
    return result.joinToString(prefix = "Poll{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<Poll> = object : ProtoAdapter<Poll>(
      FieldEncoding.LENGTH_DELIMITED, 
      Poll::class, 
      "type.googleapis.com/socket.polls.Poll", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      public override fun encodedSize(`value`: Poll): Int {
        var size = value.unknownFields.size
        // Fields 1 to 4 are each skipped while empty. For example, poll_id "p1" costs one tag
        // byte, one length byte and two data bytes, 4 in all.
        if (value.poll_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.poll_id)
        if (value.created_by != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.created_by)
        if (value.created_by_user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.created_by_user_id)
        if (value.question != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.question)
        // Each option is a nested message: one tag byte, a varint of the length that
        // PollOption.ADAPTER reports, and then its bytes. An empty list adds 0.
        size += PollOption.ADAPTER.asRepeated().encodedSizeWithTag(5, value.options)
        if (value.hide_votes != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6,
            value.hide_votes)
        if (value.anonymous != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(7,
            value.anonymous)
        // Vote strings are not packed, so ["a","b","c"] costs 3 bytes each, 9 in all.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.votes)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: Poll) {
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
        if (value.created_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.created_by)
        if (value.created_by_user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.created_by_user_id)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.question)
        PollOption.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.options)
        if (value.hide_votes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.hide_votes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.anonymous)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.votes)
        writer.writeBytes(value.unknownFields)
      }

      // The fields run from tag 8 down to tag 1, after the unknown bytes, so that the
      // reverse-built output matches the forward encode byte for byte.
      public override fun encode(writer: ReverseProtoWriter, `value`: Poll) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.votes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.anonymous)
        if (value.hide_votes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.hide_votes)
        PollOption.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.options)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.question)
        if (value.created_by_user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.created_by_user_id)
        if (value.created_by != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.created_by)
        if (value.poll_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.poll_id)
      }

      public override fun decode(reader: ProtoReader): Poll {
        var poll_id: String = ""
        var created_by: String = ""
        var created_by_user_id: String = ""
        var question: String = ""
        val options = mutableListOf<PollOption>()
        var hide_votes: Boolean = false
        var anonymous: Boolean = false
        val votes = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> poll_id = ProtoAdapter.STRING.decode(reader)
            2 -> created_by = ProtoAdapter.STRING.decode(reader)
            3 -> created_by_user_id = ProtoAdapter.STRING.decode(reader)
            4 -> question = ProtoAdapter.STRING.decode(reader)
            // Each field-5 entry holds one nested option, so a poll with three options on the wire
            // passes through here three times.
            5 -> options.add(PollOption.ADAPTER.decode(reader))
            6 -> hide_votes = ProtoAdapter.BOOL.decode(reader)
            7 -> anonymous = ProtoAdapter.BOOL.decode(reader)
            // Duplicate vote strings are kept, so a value sent twice appears twice in votes.
            8 -> votes.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return Poll(
          poll_id = poll_id,
          created_by = created_by,
          created_by_user_id = created_by_user_id,
          question = question,
          options = options,
          hide_votes = hide_votes,
          anonymous = anonymous,
          votes = votes,
          unknownFields = unknownFields
        )
      }

      // Only options go through PollOption.ADAPTER's redaction. The id, creator strings, question,
      // flags and votes are copied unchanged, and unknown bytes are dropped.
      public override fun redact(`value`: Poll): Poll = Poll(
        poll_id = value.poll_id,
        created_by = value.created_by,
        created_by_user_id = value.created_by_user_id,
        question = value.question,
        options = value.options.redactElements(PollOption.ADAPTER),
        hide_votes = value.hide_votes,
        anonymous = value.anonymous,
        votes = value.votes,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
