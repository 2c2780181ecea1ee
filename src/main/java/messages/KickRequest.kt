/*
 * Carries the list of peer ids to kick as a proto3 message, which ADAPTER sends and reads. The ids
 * are stored as an immutable list when the message is built. Each id travels as its own tag-1
 * record, so order and duplicates survive a round trip.
 */
package messages

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import okio.ByteString

/**
 * Room KICK request: the ids of the peers to remove (tag 1, repeated).
 */
public class KickRequest(
  ids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<KickRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * The stored list is an immutable copy, so changing the caller's list later leaves the message
   * as it was.
   */
  public val ids: List<String> = immutableCopyOf("ids", ids)

  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickRequest) return false
    return unknownFields == other.unknownFields && ids == other.ids
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      // The hash is cached in super.hashCode; 0 marks it unset, so it is worked out on first use.
      result = unknownFields.hashCode() * 37 + ids.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String = "KickRequest{ids=$ids}"

  public companion object {
    public val ADAPTER: ProtoAdapter<KickRequest> = object : ProtoAdapter<KickRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      KickRequest::class,
      "type.googleapis.com/socket.room.KickRequest",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      // Strings are not packed: each id costs a tag byte, a length varint and its bytes, so ids
      // ["a", "bc"] take 3 + 4 = 7 bytes, and an empty list costs 0.
      public override fun encodedSize(`value`: KickRequest): Int =
        value.unknownFields.size + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.ids)

      public override fun encode(writer: ProtoWriter, `value`: KickRequest): Unit {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.ids)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: KickRequest): Unit {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.ids)
      }

      public override fun decode(reader: ProtoReader): KickRequest {
        val ids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record appends one id, so ids stay in wire order and duplicates are kept.
            1 -> ids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return KickRequest(ids, unknownFields)
      }

      // Redaction keeps every id and drops only the unknown fields.
      public override fun redact(`value`: KickRequest): KickRequest = KickRequest(value.ids)
    }
  }
}
