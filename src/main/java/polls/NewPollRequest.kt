/*
 * Carries a question, a list of option strings, two flags and two optional strings, createdBy and
 * createdByUserId, and encodes them as a proto3 message through the companion ADAPTER. The
 * non-null fields follow proto3 defaults: an empty question or a false flag is never written, and
 * decode falls back to the same defaults when a tag is absent, so such values round-trip
 * unchanged. The two nullable strings are written only when they are set. Tags the decoder does
 * not recognise survive in unknownFields and are written again on encode.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class NewPollRequest(
  public val question: String = "",
  options: List<String> = emptyList(),
  public val anonymous: Boolean = false,
  public val hideVotes: Boolean = false,
  public val createdBy: String? = null,
  public val createdByUserId: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<NewPollRequest, Nothing>(ADAPTER, unknownFields) {
  public val options: List<String> = immutableCopyOf("options", options)

  // These messages are built through their constructor only.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is NewPollRequest) return false
    // Unknown bytes take part in equality, so two requests with identical fields but different
    // unrecognised tags compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (question != other.question) return false
    if (options != other.options) return false
    if (anonymous != other.anonymous) return false
    if (hideVotes != other.hideVotes) return false
    if (createdBy != other.createdBy) return false
    if (createdByUserId != other.createdByUserId) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + question.hashCode()
      result = result * 37 + options.hashCode()
      result = result * 37 + anonymous.hashCode()
      result = result * 37 + hideVotes.hashCode()
      // A null field mixes in 0 in place of a string hash. equals still compares the values
      // themselves, so hash collisions here only cost speed.
      result = result * 37 + (createdBy?.hashCode() ?: 0)
      result = result * 37 + (createdByUserId?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // question, anonymous and hide_votes are always printed, even at their defaults. options
    // appear only when non-empty, and the two creator strings only when non-null. Labels use the
    // proto snake_case names, not the Kotlin property names.
    result += """question=${sanitize(question)}"""
    if (options.isNotEmpty()) result += """options=${sanitize(options)}"""
    result += """anonymous=$anonymous"""
    result += """hide_votes=$hideVotes"""
    if (createdBy != null) result += """created_by=${sanitize(createdBy)}"""
    if (createdByUserId != null) result += """created_by_user_id=${sanitize(createdByUserId)}"""
    return result.joinToString(prefix = "NewPollRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<NewPollRequest> = object :
        ProtoAdapter<NewPollRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      NewPollRequest::class, 
      "type.googleapis.com/socket.polls.NewPollRequest", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      public override fun encodedSize(`value`: NewPollRequest): Int {
        var size = value.unknownFields.size
        // Each skip test here must match the one in both encode overloads. If the size counted a
        // field that encode skipped, the length prefix written for this message inside an
        // enclosing one would be wrong. For example, question "Hi" adds one tag byte, one length
        // byte and two data bytes, 4 in all.
        if (value.question != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.question)
        // Repeated strings are not packed. Options ["A","B"] cost 3 bytes each, 6 in all, and an
        // empty list costs 0.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.options)
        // A true flag costs 2 bytes, the tag and a one-byte varint. false is the proto3 default
        // and costs nothing.
        if (value.anonymous != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.anonymous)
        if (value.hideVotes != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.hideVotes)
        // These fields need no guard, because the STRING adapter sizes a null value as 0 and
        // writes nothing for it. Unlike question, a createdBy explicitly set to an empty string is
        // still written, as a tag with a zero length.
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.createdBy)
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.createdByUserId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: NewPollRequest) {
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.question)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.options)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.anonymous)
        if (value.hideVotes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.hideVotes)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.createdBy)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.createdByUserId)
        writer.writeBytes(value.unknownFields)
      }

      // The fields are the same as in the forward encode but in reverse tag order, because this
      // writer prepends. Unknown bytes go in first so that they end up last.
      public override fun encode(writer: ReverseProtoWriter, `value`: NewPollRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.createdByUserId)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.createdBy)
        if (value.hideVotes != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.hideVotes)
        if (value.anonymous != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.anonymous)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.options)
        if (value.question != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.question)
      }

      public override fun decode(reader: ProtoReader): NewPollRequest {
        var question: String = ""
        val options = mutableListOf<String>()
        var anonymous: Boolean = false
        var hideVotes: Boolean = false
        var createdBy: String? = null
        var createdByUserId: String? = null
        // forEachTag visits every field in the message and returns the bytes gathered by
        // readUnknownField for any tag outside 1 to 6.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a singular field appears twice, the last value read wins, while option strings
            // accumulate in arrival order.
            1 -> question = ProtoAdapter.STRING.decode(reader)
            2 -> options.add(ProtoAdapter.STRING.decode(reader))
            3 -> anonymous = ProtoAdapter.BOOL.decode(reader)
            4 -> hideVotes = ProtoAdapter.BOOL.decode(reader)
            5 -> createdBy = ProtoAdapter.STRING.decode(reader)
            6 -> createdByUserId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return NewPollRequest(
          question = question,
          options = options,
          anonymous = anonymous,
          hideVotes = hideVotes,
          createdBy = createdBy,
          createdByUserId = createdByUserId,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared. Every declared field, both creator strings included, is
      // copied over unchanged.
      public override fun redact(`value`: NewPollRequest): NewPollRequest = NewPollRequest(
        question = value.question,
        options = value.options,
        anonymous = value.anonymous,
        hideVotes = value.hideVotes,
        createdBy = value.createdBy,
        createdByUserId = value.createdByUserId,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
