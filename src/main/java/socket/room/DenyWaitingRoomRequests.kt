/*
 * Carries a list of user id strings as field 1 of a proto3 message and converts it to and from the
 * protobuf wire format. The companion ADAPTER does the work: encodedSize and the two encode
 * methods write each id as its own tagged string, decode gathers the ids back in the order they
 * arrive, and redact strips only the unknown fields. Bytes under tags other than 1 are kept in
 * unknownFields, so they survive a decode and re-encode unchanged and take part in equals and
 * hashCode.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class DenyWaitingRoomRequests(
  userIds: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<DenyWaitingRoomRequests, Nothing>(ADAPTER, unknownFields) {
  public val userIds: List<String> = immutableCopyOf("user_ids", userIds)

  // This message has no builder.
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DenyWaitingRoomRequests) return false
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in the base class field, where 0 means not yet computed, so a value that
    // truly hashes to 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + userIds.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (userIds.isNotEmpty()) result += """user_ids=${sanitize(userIds)}"""
    return result.joinToString(prefix = "DenyWaitingRoomRequests{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<DenyWaitingRoomRequests> = object :
        ProtoAdapter<DenyWaitingRoomRequests>(
      FieldEncoding.LENGTH_DELIMITED,
      DenyWaitingRoomRequests::class,
      "type.googleapis.com/socket.room.DenyWaitingRoomRequests",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      public override fun encodedSize(`value`: DenyWaitingRoomRequests): Int {
        var size = value.unknownFields.size
        // An empty list adds nothing; each id costs one tag byte, a length varint and its UTF-8
        // bytes, so ["ab"] adds 1 + 1 + 2 = 4.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.userIds)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: DenyWaitingRoomRequests): Unit {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: DenyWaitingRoomRequests):
          Unit {
        // The reverse writer fills its buffer from the end, so unknown fields are written first
        // here to land after field 1, matching the forward encoder's output.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
      }

      public override fun decode(reader: ProtoReader): DenyWaitingRoomRequests {
        var userIds: MutableList<String>? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> (userIds ?: mutableListOf<String>().also { userIds = it }).add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DenyWaitingRoomRequests(
          userIds = userIds.orEmpty(),
          unknownFields = unknownFields
        )
      }

      public override fun redact(`value`: DenyWaitingRoomRequests): DenyWaitingRoomRequests =
          DenyWaitingRoomRequests(
        userIds = value.userIds,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
