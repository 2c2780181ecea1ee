/*
 * Defines an immutable protobuf message that holds two optional StreamPermissionType values,
 * tagged 1 and 2, with its Wire adapter. Null values are skipped when sizing and writing. On
 * decode, a number that StreamPermissionType does not define is not an error: it is stored as an
 * unknown varint under its own tag, the property stays null, and the number is written back out on
 * the next encode. Equality and hashing include those unknown bytes, so two messages that differ
 * only in an unrecognised value are not equal.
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

class StreamPermission(
  val canProduce: StreamPermissionType? = null,
  val canConsume: StreamPermissionType? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StreamPermission, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not supported")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StreamPermission) return false
    if (unknownFields != other.unknownFields) return false
    if (canProduce != other.canProduce) return false
    if (canConsume != other.canConsume) return false
    return true
  }

  override fun hashCode(): Int {
    // This uses the hash cached in the Message base class, where 0 means uncached; the enum hashes
    // are identity-based, so the value is stable only within one process.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canProduce?.hashCode() ?: 0)
      result = result * 37 + (canConsume?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Enum values print by constant name, for example can_produce=STREAM_PERMISSION_TYPE_ALLOWED,
    // and null fields are omitted.
    if (canProduce != null) result += """can_produce=$canProduce"""
    if (canConsume != null) result += """can_consume=$canConsume"""
    return result.joinToString(prefix = "StreamPermission{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<StreamPermission> = object : ProtoAdapter<StreamPermission>(
      FieldEncoding.LENGTH_DELIMITED, 
      StreamPermission::class, 
      "type.googleapis.com/socket.preset.StreamPermission", 
      Syntax.PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      override fun encodedSize(value: StreamPermission): Int {
        var size = value.unknownFields.size
        // An enum field is a varint, so a set value adds a one-byte key plus one byte for any of
        // the numbers 0 to 3; both set and no unknown bytes gives 4.
        size += StreamPermissionType.ADAPTER.encodedSizeWithTag(1, value.canProduce)
        size += StreamPermissionType.ADAPTER.encodedSizeWithTag(2, value.canConsume)
        return size
      }

      override fun encode(writer: ProtoWriter, value: StreamPermission) {
        StreamPermissionType.ADAPTER.encodeWithTag(writer, 1, value.canProduce)
        StreamPermissionType.ADAPTER.encodeWithTag(writer, 2, value.canConsume)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: StreamPermission) {
        // The reverse writer prepends, so the unknown bytes go in first and tag 1 goes in last,
        // which matches the forward order on the wire.
        writer.writeBytes(value.unknownFields)
        StreamPermissionType.ADAPTER.encodeWithTag(writer, 2, value.canConsume)
        StreamPermissionType.ADAPTER.encodeWithTag(writer, 1, value.canProduce)
      }

      override fun decode(reader: ProtoReader): StreamPermission {
        var canProduce: StreamPermissionType? = null
        var canConsume: StreamPermissionType? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // The enum adapter throws EnumConstantNotFoundException for an undefined number;
            // catching it keeps decoding going. For example, a 7 under tag 1 leaves canProduce
            // null and records tag 1 = 7 in unknownFields.
            1 -> try {
              canProduce = StreamPermissionType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            2 -> try {
              canConsume = StreamPermissionType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        // A field whose number was undefined, or that was absent, arrives here as null; the two
        // cases differ only in whether unknownFields holds a raw entry.
        return StreamPermission(
          canProduce = canProduce,
          canConsume = canConsume,
          unknownFields = unknownFields
        )
      }

      // Returns a copy with the unknown fields removed.
      override fun redact(value: StreamPermission): StreamPermission = StreamPermission(
        canProduce = value.canProduce,
        canConsume = value.canConsume,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
