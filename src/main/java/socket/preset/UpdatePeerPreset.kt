/*
 * Defines an immutable protobuf message that pairs a user_ids string with an optional nested
 * PresetUpdates patch, plus its Wire adapter. The string is treated as a proto3 scalar: an empty
 * string is never written, and a missing field decodes as an empty string, so those two cases
 * cannot be told apart after a round trip. The patch is written as a nested message only when it
 * is non-null. Unknown tags are kept as raw bytes and written back out, and redaction clears them
 * here and hands the patch to PresetUpdates' own redact.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class UpdatePeerPreset(
  val user_ids: String = "",
  val patch: PresetUpdates? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatePeerPreset, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatePeerPreset) return false
    if (unknownFields != other.unknownFields) return false
    if (user_ids != other.user_ids) return false
    if (patch != other.patch) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_ids.hashCode()
      result = result * 37 + (patch?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // user_ids is printed even when empty, and it goes through Wire's sanitize before being
    // embedded in the output.
    result += """user_ids=${sanitize(user_ids)}"""
    if (patch != null) result += """patch=$patch"""
    return result.joinToString(prefix = "UpdatePeerPreset{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<UpdatePeerPreset> = object : ProtoAdapter<UpdatePeerPreset>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatePeerPreset::class, 
      "type.googleapis.com/socket.preset.UpdatePeerPreset", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: UpdatePeerPreset): Int {
        var size = value.unknownFields.size
        // An empty string is the proto3 default, so it adds nothing to the size; this check must
        // match the one in both encoders, or the reported size and the written bytes will
        // disagree.
        if (value.user_ids != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_ids)
        if (value.patch != null) size += PresetUpdates.ADAPTER.encodedSizeWithTag(2, value.patch)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdatePeerPreset) {
        if (value.user_ids != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_ids)
        if (value.patch != null) PresetUpdates.ADAPTER.encodeWithTag(writer, 2, value.patch)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: UpdatePeerPreset) {
        writer.writeBytes(value.unknownFields)
        // The patch is written before user_ids because the reverse writer prepends, which puts tag
        // 1 first in the finished bytes.
        if (value.patch != null) PresetUpdates.ADAPTER.encodeWithTag(writer, 2, value.patch)
        if (value.user_ids != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_ids)
      }

      override fun decode(reader: ProtoReader): UpdatePeerPreset {
        // This starts at the proto3 default, so a message without tag 1 yields an empty string
        // instead of null.
        var userIds: String = ""
        var patch: PresetUpdates? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> userIds = ProtoAdapter.STRING.decode(reader)
            2 -> patch = PresetUpdates.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdatePeerPreset(
          user_ids = userIds,
          patch = patch,
          unknownFields = unknownFields
        )
      }

      override fun redact(value: UpdatePeerPreset): UpdatePeerPreset = UpdatePeerPreset(
        user_ids = value.user_ids,
        patch = value.patch?.let(PresetUpdates.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
