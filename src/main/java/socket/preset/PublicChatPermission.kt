/*
 * Defines an immutable protobuf message of three optional flags, tagged 1 to 3, and its Wire
 * adapter. A null flag is skipped when sizing and writing, while an explicit false is written, so
 * decoding restores null, true or false exactly. Tags outside 1 to 3 are kept as raw unknown
 * bytes, re-emitted after the known fields, and included in equality and hashing.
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

class PublicChatPermission(
  val canSend: Boolean? = null,
  val text: Boolean? = null,
  val files: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PublicChatPermission, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PublicChatPermission) return false
    if (unknownFields != other.unknownFields) return false
    if (canSend != other.canSend) return false
    if (text != other.text) return false
    if (files != other.files) return false
    return true
  }

  override fun hashCode(): Int {
    // The value is cached in the inherited hashCode field once it is computed; 0 counts as
    // uncached, so a message whose computed hash is 0 is recomputed each time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canSend?.hashCode() ?: 0)
      result = result * 37 + (text?.hashCode() ?: 0)
      result = result * 37 + (files?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Only non-null flags are listed, under their proto names, so a message with only files =
    // false prints PublicChatPermission{files=false}.
    val result = mutableListOf<String>()
    if (canSend != null) result += """can_send=$canSend"""
    if (text != null) result += """text=$text"""
    if (files != null) result += """files=$files"""
    return result.joinToString(prefix = "PublicChatPermission{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PublicChatPermission> = object :
        ProtoAdapter<PublicChatPermission>(
      FieldEncoding.LENGTH_DELIMITED, 
      PublicChatPermission::class, 
      "type.googleapis.com/socket.preset.PublicChatPermission", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: PublicChatPermission): Int {
        var size = value.unknownFields.size
        // Every non-null flag adds two bytes, a key and a varint; with canSend = true, text =
        // false, files null and no unknown bytes the total is 4.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canSend)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.text)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.files)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PublicChatPermission) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PublicChatPermission) {
        // The reverse writer builds output back to front, so writing the unknown bytes first and
        // tag 1 last gives the same layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canSend)
      }

      override fun decode(reader: ProtoReader): PublicChatPermission {
        var canSend: Boolean? = null
        var text: Boolean? = null
        var files: Boolean? = null
        // Repeated tags overwrite earlier values, and absent tags stay null rather than becoming
        // false.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> canSend = ProtoAdapter.BOOL.decode(reader)
            2 -> text = ProtoAdapter.BOOL.decode(reader)
            3 -> files = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PublicChatPermission(
          canSend = canSend,
          text = text,
          files = files,
          unknownFields = unknownFields
        )
      }

      // Keeps every flag and clears only the unknown bytes.
      override fun redact(value: PublicChatPermission): PublicChatPermission = PublicChatPermission(
        canSend = value.canSend,
        text = value.text,
        files = value.files,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
