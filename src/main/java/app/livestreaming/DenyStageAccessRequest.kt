/*
 * Models a proto3 request that carries a repeated list of user id strings and converts it to and
 * from protobuf bytes. The companion adapter reads tag-1 strings into a list and then builds an
 * immutable instance. Any fields it does not recognize are kept as raw bytes, and both encoders
 * write them back after the ids. Equality, the cached hash and encodedSize all cover the id list
 * and those unknown bytes. There is no builder, so new values come only from the constructor.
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

class DenyStageAccessRequest(
  userIds: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DenyStageAccessRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so a changed value must be made by calling the constructor again.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The list passed in is copied into an immutable one, so later changes by the caller do not
   * reach this message.
   */
  val userIds: List<String> = immutableCopyOf("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DenyStageAccessRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode caches the hash code, 0 means not computed yet
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // With ids ["a"] and no unknown bytes the result is emptyHash * 37 + listHash. If that
      // happens to be 0, the hash is recomputed on every call but stays correct.
      result = result * 37 + userIds.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The ids pass through sanitize before printing. An empty list prints as just
    // DenyStageAccessRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${sanitize(userIds)}"""
    return result.joinToString(prefix = "DenyStageAccessRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: ProtoAdapter<DenyStageAccessRequest> = object : ProtoAdapter<DenyStageAccessRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      DenyStageAccessRequest::class, 
      "type.googleapis.com/socket.livestreaming.DenyStageAccessRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun decode(reader: ProtoReader): DenyStageAccessRequest {
        val userIds = mutableListOf<String>()
        val token = reader.beginMessage()
        while (true) {
          // Any tag but 1 goes to readUnknownField instead of ending the loop.
          when (val tag = reader.nextTag()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // Unknown-field bytes must be taken after the loop, because each readUnknownField call
        // adds to what this token returns.
        return DenyStageAccessRequest(
          userIds = userIds,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: DenyStageAccessRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: DenyStageAccessRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.writeBytes(value.unknownFields)
        // The reverse writer fills the buffer back to front, so this path yields the same layout
        // as the forward encode: ids first, then unknown bytes.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIds)
      }

      override fun encodedSize(value: DenyStageAccessRequest): Int {
        var size = value.unknownFields.size
        // Example: ids ["ab"] cost one key byte, one length byte and two string bytes, which is 4
        // bytes added to the unknown-field size.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.userIds)
        return size
      }

      // Keeps every user id unchanged and drops only the unknown fields.
      override fun redact(value: DenyStageAccessRequest): DenyStageAccessRequest = DenyStageAccessRequest(
        userIds = value.userIds,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
