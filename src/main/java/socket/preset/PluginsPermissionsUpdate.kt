/*
 * Carries two optional plugin permission flags, for closing and for starting, and converts them to
 * and from protobuf bytes through the companion ADAPTER. The caller gets the size from encodedSize
 * before writing, and the forward and reverse encoders emit the same layout: tag 1, tag 2, then
 * kept unknown bytes. Decoding reads tags in any order and keeps the ones it does not recognise.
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
 * A null flag is treated as unset and never written, while an explicit false is encoded.
 */
class PluginsPermissionsUpdate(
  val canClose: Boolean? = null,
  val canStart: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PluginsPermissionsUpdate, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder for this type, and this call always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginsPermissionsUpdate) return false
    // Two updates with equal flags still differ if they carry different unrecognised bytes.
    if (unknownFields != other.unknownFields) return false
    if (canClose != other.canClose) return false
    if (canStart != other.canStart) return false
    return true
  }

  /**
   * The result is cached in the inherited field and rebuilt only while that field still holds
   * zero.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canClose?.hashCode() ?: 0)
      result = result * 37 + (canStart?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String?>()
    if (canClose != null) result += """can_close=$canClose"""
    if (canStart != null) result += """can_start=$canStart"""
    // With canClose = true and canStart unset, this prints
    // PluginsPermissionsUpdate{can_close=true}.
    return result.joinToString(prefix = "PluginsPermissionsUpdate{", separator = ", ", postfix =
        "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PluginsPermissionsUpdate> = object :
        ProtoAdapter<PluginsPermissionsUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      PluginsPermissionsUpdate::class, 
      "type.googleapis.com/socket.preset.PluginsPermissionsUpdate", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: PluginsPermissionsUpdate): Int {
        var size = value.unknownFields.size
        // Each set flag costs a key byte and a value byte, so canClose = true plus canStart =
        // false totals 4 bytes before the unknown bytes.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canClose)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canStart)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PluginsPermissionsUpdate) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canClose)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canStart)
        writer.writeBytes(value.unknownFields)
      }

      // Written back to front: the unknown bytes first, then tag 2, then tag 1.
      override fun encode(writer: ReverseProtoWriter, value: PluginsPermissionsUpdate) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canStart)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canClose)
      }

      override fun decode(reader: ProtoReader): PluginsPermissionsUpdate {
        var canClose: Boolean? = null
        var canStart: Boolean? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> canClose = ProtoAdapter.BOOL.decode(reader)
            // Tags outside 1 and 2 are read by readUnknownField and end up in unknownFields.
            2 -> canStart = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PluginsPermissionsUpdate(
          canClose = canClose,
          canStart = canStart,
          unknownFields = unknownFields
        )
      }

      // Both flags carry over unchanged, and only the kept unknown bytes are discarded.
      override fun redact(value: PluginsPermissionsUpdate): PluginsPermissionsUpdate = PluginsPermissionsUpdate(
        canClose = value.canClose,
        canStart = value.canStart,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
