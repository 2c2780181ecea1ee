/*
 * Defines an immutable protobuf message of four optional flags and the Wire adapter that sizes,
 * writes, reads and redacts it. Each flag is a nullable Boolean. Null means the field is absent,
 * so it is neither counted nor written, while false is still written, and the two stay distinct
 * across a round trip. Decoding collects any tag other than 1 to 4 into unknownFields, and both
 * encoders write those bytes back out, so fields this class does not know survive re-encoding.
 * Equality and hashing cover the four flags plus those unknown bytes.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class PrivateChatPermission(
  val canSend: Boolean? = null,
  val canReceive: Boolean? = null,
  val text: Boolean? = null,
  val files: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PrivateChatPermission, Nothing>(ADAPTER, unknownFields) {
  /**
   * Instances come only from the constructor, and newBuilder always throws, so a changed message
   * has to be built as a new object.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PrivateChatPermission) return false
    if (unknownFields != other.unknownFields) return false
    if (canSend != other.canSend) return false
    if (canReceive != other.canReceive) return false
    if (text != other.text) return false
    if (files != other.files) return false
    return true
  }

  override fun hashCode(): Int {
    // This reads the hash cache inherited from Message, where 0 means not yet computed, so a
    // message whose computed hash is 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canSend?.hashCode() ?: 0)
      result = result * 37 + (canReceive?.hashCode() ?: 0)
      result = result * 37 + (text?.hashCode() ?: 0)
      result = result * 37 + (files?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Null flags are left out, so a message with nothing set prints as PrivateChatPermission{};
    // the labels use the proto field names rather than the Kotlin property names.
    val result = mutableListOf<String>()
    if (canSend != null) result += """can_send=$canSend"""
    if (canReceive != null) result += """can_receive=$canReceive"""
    if (text != null) result += """text=$text"""
    if (files != null) result += """files=$files"""
    return result.joinToString(prefix = "PrivateChatPermission{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PrivateChatPermission> = object :
        ProtoAdapter<PrivateChatPermission>(
      FieldEncoding.LENGTH_DELIMITED, 
      PrivateChatPermission::class, 
      "type.googleapis.com/socket.preset.PrivateChatPermission", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: PrivateChatPermission): Int {
        var size = value.unknownFields.size
        // The BOOL adapter counts 0 for a null flag and two bytes for a set one, a one-byte key
        // plus a one-byte varint, so canSend = true with the rest null and no unknown bytes gives
        // a size of 2.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canSend)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canReceive)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.text)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.files)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PrivateChatPermission) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canReceive)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PrivateChatPermission) {
        // ReverseProtoWriter fills its buffer from the end, so the steps run in the opposite order
        // to the forward encode and yield the same bytes: tags 1 to 4, then the unknown bytes.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canReceive)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
      }

      override fun decode(reader: ProtoReader): PrivateChatPermission {
        var canSend: Boolean? = null
        var canReceive: Boolean? = null
        var text: Boolean? = null
        var files: Boolean? = null
        // forEachTag reads until the message ends and returns whatever readUnknownField recorded;
        // a tag seen twice keeps its last value, and a tag never seen leaves its flag null.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> canSend = ProtoAdapter.BOOL.decode(reader)
            2 -> canReceive = ProtoAdapter.BOOL.decode(reader)
            3 -> text = ProtoAdapter.BOOL.decode(reader)
            4 -> files = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PrivateChatPermission(
          canSend = canSend,
          canReceive = canReceive,
          text = text,
          files = files,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped, because none of the four flags is marked for
      // redaction.
      override fun redact(value: PrivateChatPermission): PrivateChatPermission = PrivateChatPermission(
        canSend = value.canSend,
        canReceive = value.canReceive,
        text = value.text,
        files = value.files,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
