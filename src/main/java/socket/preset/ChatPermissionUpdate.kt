/*
 * Holds optional public and private chat permission messages and converts them to and from
 * protobuf bytes through the companion ADAPTER. Encoding writes field 1, then field 2, then any
 * unrecognised bytes kept from an earlier decode. Decoding accepts tags in any order and collects
 * every other tag into unknownFields. Equality, hashing and redaction all work from the same two
 * fields plus those kept bytes.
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

/**
 * A null field is left out of the encoded bytes entirely, so on the wire null and absent mean the
 * same thing.
 */
class ChatPermissionUpdate(
  val publicPermissions: PublicChatPermission? = null,
  val privatePermissions: PrivateChatPermission? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChatPermissionUpdate, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so this call always throws; instances come only from this constructor or
   * from ADAPTER.decode.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChatPermissionUpdate) return false
    // Kept unknown bytes count toward equality, so two updates with identical permissions but
    // different unrecognised fields compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (publicPermissions != other.publicPermissions) return false
    if (privatePermissions != other.privatePermissions) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and zero means not yet computed, so a
    // combination that really hashes to zero is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (publicPermissions?.hashCode() ?: 0)
      result = result * 37 + (privatePermissions?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String?>()
    if (publicPermissions != null) result += """public_=$publicPermissions"""
    if (privatePermissions != null) result += """private_=$privatePermissions"""
    // Only non-null fields are listed, under their schema names, so an update with both fields
    // null prints ChatPermissionUpdate{}.
    return result.joinToString(prefix = "ChatPermissionUpdate{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ChatPermissionUpdate> = object : ProtoAdapter<ChatPermissionUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChatPermissionUpdate::class, 
      "type.googleapis.com/socket.preset.ChatPermissionUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: ChatPermissionUpdate): Int {
        var size = value.unknownFields.size
        // A null field adds zero. A present one adds one key byte, a varint length and the nested
        // size, so a 3-byte nested message costs 5 bytes.
        size += PublicChatPermission.ADAPTER.encodedSizeWithTag(1, value.publicPermissions)
        size += PrivateChatPermission.ADAPTER.encodedSizeWithTag(2, value.privatePermissions)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ChatPermissionUpdate) {
        PublicChatPermission.ADAPTER.encodeWithTag(writer, 1, value.publicPermissions)
        PrivateChatPermission.ADAPTER.encodeWithTag(writer, 2, value.privatePermissions)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing the fields in the opposite order yields
      // the same bytes as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ChatPermissionUpdate) {
        writer.writeBytes(value.unknownFields)
        PrivateChatPermission.ADAPTER.encodeWithTag(writer, 2, value.privatePermissions)
        PublicChatPermission.ADAPTER.encodeWithTag(writer, 1, value.publicPermissions)
      }

      override fun decode(reader: ProtoReader): ChatPermissionUpdate {
        var publicPermissions: PublicChatPermission? = null
        var privatePermissions: PrivateChatPermission? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag repeats, the later value replaces the earlier one; the two are not merged.
            1 -> publicPermissions = PublicChatPermission.ADAPTER.decode(reader)
            2 -> privatePermissions = PrivateChatPermission.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChatPermissionUpdate(
          publicPermissions = publicPermissions,
          privatePermissions = privatePermissions,
          unknownFields = unknownFields
        )
      }

      // Each nested permission is redacted by its own adapter, and the unknown bytes are dropped.
      override fun redact(value: ChatPermissionUpdate): ChatPermissionUpdate = ChatPermissionUpdate(
        publicPermissions = value.publicPermissions?.let(PublicChatPermission.ADAPTER::redact),
        privatePermissions = value.privatePermissions?.let(PrivateChatPermission.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
