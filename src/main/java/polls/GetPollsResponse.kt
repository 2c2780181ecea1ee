/*
 * Holds a list of Poll messages and converts it to and from protobuf bytes through the ADAPTER in
 * its companion. Decoding reads each field-1 entry with Poll.ADAPTER and keeps any other tag as
 * raw unknown bytes, which both encode paths write back out. Equality, hashing and toString all
 * work over the same two values, polls and unknownFields.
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
import okio.ByteString

class GetPollsResponse(
  polls: List<Poll> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetPollsResponse, Nothing>(ADAPTER, unknownFields) {
  public val polls: List<Poll> = immutableCopyOf("polls", polls)

  // These messages are built through their constructor only.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetPollsResponse) return false
    // Unknown bytes take part in equality, so two responses with the same polls but different
    // unrecognised tags compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (polls != other.polls) return false
    return true
  }

  public override fun hashCode(): Int {
    // The Message base caches the hash here, and zero means it has not been computed yet, so a
    // message whose hash really comes out as zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + polls.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (polls.isNotEmpty()) result += """polls=$polls"""
    return result.joinToString(prefix = "GetPollsResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GetPollsResponse> = object :
        ProtoAdapter<GetPollsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetPollsResponse::class, 
      "type.googleapis.com/socket.polls.GetPollsResponse", 
      PROTO_3, 
      null, 
      "socket/polls.proto"
    ) {
      public override fun encodedSize(`value`: GetPollsResponse): Int {
        var size = value.unknownFields.size
        // An empty list adds nothing. Each poll costs one tag byte, a varint of its length and
        // then that poll's own encoded size.
        size += Poll.ADAPTER.asRepeated().encodedSizeWithTag(1, value.polls)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetPollsResponse) {
        Poll.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.polls)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from the end toward the front, so fields go in here
      // in reverse order. The finished bytes still carry the polls first and the unknown fields
      // last, the same as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: GetPollsResponse) {
        writer.writeBytes(value.unknownFields)
        Poll.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.polls)
      }

      public override fun decode(reader: ProtoReader): GetPollsResponse {
        val polls = mutableListOf<Poll>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Every field-1 entry is appended, so polls keep their wire order and repeated tags
            // never overwrite each other.
            1 -> polls.add(Poll.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetPollsResponse(
          polls = polls,
          unknownFields = unknownFields
        )
      }

      // Each poll goes through Poll.ADAPTER's redact, and the unknown bytes are dropped as well.
      public override fun redact(`value`: GetPollsResponse): GetPollsResponse = GetPollsResponse(
        polls = value.polls.redactElements(Poll.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
