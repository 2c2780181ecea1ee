/*
 * Models a proto3 request that carries a repeated list of user id strings and converts it to and
 * from protobuf bytes. The companion adapter reads tag-1 strings into a list and then builds an
 * immutable instance. Unrecognized fields are kept as raw bytes, and both encoders write them
 * after the ids. Equality, the cached hash and encodedSize cover the list and those bytes alike.
 * There is no builder, so values come only from the constructor.
 */
package app.livestreaming

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import com.squareup.wire.internal.immutableCopyOf

class GrantStageAccessRequest(
  userIds: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GrantStageAccessRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so a new value must be made by calling the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The ids are copied into an immutable list, so later changes to the list passed in do not
   * affect this message.
   */
  val userIds: List<String> = immutableCopyOf("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GrantStageAccessRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode caches the hash code, 0 means not computed yet
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The list hash is added to 37 times the unknown-bytes hash, so both parts affect the
      // result. A result of exactly 0 is not cached and is recomputed on each call.
      result = result * 37 + userIds.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The ids pass through sanitize before printing. With no ids the output is
    // GrantStageAccessRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${sanitize(userIds)}"""
    return result.joinToString(prefix = "GrantStageAccessRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: ProtoAdapter<GrantStageAccessRequest> = object : ProtoAdapter<GrantStageAccessRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      GrantStageAccessRequest::class, 
      "type.googleapis.com/socket.livestreaming.GrantStageAccessRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun decode(reader: ProtoReader): GrantStageAccessRequest {
        val userIds = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          // Only -1, the end of this message, stops the loop, and every other tag is stored
          // through readUnknownField. Each tag-1 entry appends, so duplicates and wire order are
          // kept.
          when (val tag = reader.nextTag()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // The unknown bytes can only be taken after the loop ends, since each readUnknownField
        // call adds to them.
        return GrantStageAccessRequest(
          userIds = userIds,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: GrantStageAccessRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: GrantStageAccessRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.writeBytes(value.unknownFields)
        // The reverse writer fills back to front, so the ids still come before the unknown bytes
        // in the final output.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
      }

      override fun encodedSize(value: GrantStageAccessRequest): Int {
        var size = value.unknownFields.size
        // Example: ids ["x", "yz"] cost 3 and 4 bytes (key byte, length byte, text), so 7 bytes
        // are added to the unknown-field size.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.userIds)
        return size
      }

      // Keeps the user ids unchanged and removes only the unknown fields.
      override fun redact(value: GrantStageAccessRequest): GrantStageAccessRequest = GrantStageAccessRequest(
        userIds = value.userIds,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
