/*
 * Models a proto3 request that carries a repeated list of user id strings and converts it to and
 * from protobuf bytes. The companion adapter collects each tag-1 string in wire order and builds
 * an immutable instance. Unrecognized fields are kept as raw bytes, and both encoders write them
 * after the ids. Equality, the cached hash and encodedSize include the list and those bytes. There
 * is no builder, so instances come only from the constructor.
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

class LeaveStageRequest(
  userIds: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveStageRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so a changed request must be made by calling the constructor again.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The ids are copied into an immutable list, so later changes the caller makes to its own list
   * are not seen here.
   */
  val userIds: List<String> = immutableCopyOf("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveStageRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode caches the hash code, 0 means not computed yet
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Both the unknown bytes and the id list feed the hash. A computed value of exactly 0 is not
      // cached and is recomputed on every call.
      result = result * 37 + userIds.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The ids pass through sanitize before printing. With no ids the output is
    // LeaveStageRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${sanitize(userIds)}"""
    return result.joinToString(prefix = "LeaveStageRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: ProtoAdapter<LeaveStageRequest> = object : ProtoAdapter<LeaveStageRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveStageRequest::class, 
      "type.googleapis.com/socket.livestreaming.LeaveStageRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun decode(reader: ProtoReader): LeaveStageRequest {
        val userIds = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          // Any tag but 1 is passed to readUnknownField rather than ending the loop; -1 alone stops it.
          when (val tag = reader.nextTag()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // Unknown bytes are taken only after the loop has ended, because each readUnknownField
        // call adds to the buffer tied to this token.
        return LeaveStageRequest(
          userIds = userIds,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: LeaveStageRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: LeaveStageRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.writeBytes(value.unknownFields)
        // Since the reverse writer fills back to front, writing the unknown bytes first leaves
        // them after the ids, the same as the forward encode.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
      }

      override fun encodedSize(value: LeaveStageRequest): Int {
        var size = value.unknownFields.size
        // Example: one id "abc" costs one key byte, one length byte and three text bytes, which is
        // 5 bytes. An empty list adds 0.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.userIds)
        return size
      }

      // Keeps every user id as it is and drops only the unknown fields.
      override fun redact(value: LeaveStageRequest): LeaveStageRequest = LeaveStageRequest(
        userIds = value.userIds,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
