/*
 * Wraps a list of AddedParticipant messages as field 1 of a proto3 message and moves it between
 * objects and protobuf bytes. Sizing, encoding and decoding all hand each element to
 * AddedParticipant.ADAPTER, so this class handles only the repetition, the tag and the unknown
 * fields. Unrecognised tags are kept as raw bytes in unknownFields, compared in equals and written
 * back out after the participants.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

public class GetAllAddedParticipantsResponse(
  participants: List<AddedParticipant> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<GetAllAddedParticipantsResponse, Nothing>(ADAPTER, unknownFields) {
  public val participants: List<AddedParticipant> = immutableCopyOf("participants", participants)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetAllAddedParticipantsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (participants != other.participants) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participants.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Elements are printed with their own toString, not sanitize, and an empty list leaves the
    // braces empty: GetAllAddedParticipantsResponse{}.
    if (participants.isNotEmpty()) result += """participants=$participants"""
    return result.joinToString(prefix = "GetAllAddedParticipantsResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<GetAllAddedParticipantsResponse> = object : ProtoAdapter<GetAllAddedParticipantsResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      GetAllAddedParticipantsResponse::class,
      "type.googleapis.com/socket.room.GetAllAddedParticipantsResponse",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: GetAllAddedParticipantsResponse): Int {
        var size = value.unknownFields.size
        // Each participant is written as a length-delimited nested message under tag 1, so the
        // total is the sum of every element's tag byte, length prefix and encoded body.
        size += AddedParticipant.ADAPTER.asRepeated().encodedSizeWithTag(1, value.participants)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetAllAddedParticipantsResponse):
          Unit {
        AddedParticipant.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.participants)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: GetAllAddedParticipantsResponse): Unit {
        writer.writeBytes(value.unknownFields)
        AddedParticipant.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.participants)
      }

      public override fun decode(reader: ProtoReader): GetAllAddedParticipantsResponse {
        var participants: MutableList<AddedParticipant>? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // The list is created only on the first tag 1, so a message with no participants
            // reaches the constructor as the empty list from orEmpty; repeated entries are
            // appended in the order read.
            1 -> (participants ?: mutableListOf<AddedParticipant>().also { participants = it }).add(AddedParticipant.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return GetAllAddedParticipantsResponse(
          participants = participants.orEmpty(),
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: GetAllAddedParticipantsResponse):
          GetAllAddedParticipantsResponse = GetAllAddedParticipantsResponse(
        participants = value.participants.redactElements(AddedParticipant.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
