/*
 * Carries one consumer id together with the state and track of its producer as a proto3 message,
 * encoded and decoded by ADAPTER. The two nested messages have their own adapters, which size,
 * write, read and redact them, so this adapter only places them under tags 2 and 3. An empty
 * consumerId is not written and decodes back as empty; an absent nested message decodes as null.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * The consumer made for one producer, with that producer's state and track.
 */
class ConsumerInfo(
  val consumerId: String = "",
  val producerState: ProducerState? = null,
  val producerTrack: ProducerTrack? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerInfo, Nothing>(ADAPTER, unknownFields) {
  /**
   * The object is built only through the constructor; newBuilder always throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerInfo) return false
    // Unknown fields count toward equality, and an absent producerState only equals another absent
    // one.
    if (unknownFields != other.unknownFields) return false
    if (consumerId != other.consumerId) return false
    if (producerState != other.producerState) return false
    if (producerTrack != other.producerTrack) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in super.hashCode, with 0 meaning not yet computed; each null nested
    // message adds 0.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumerId.hashCode()
      result = result * 37 + (producerState?.hashCode() ?: 0)
      result = result * 37 + (producerTrack?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """consumerId=${sanitize(consumerId)}"""
    // Null nested messages are left out, so a consumer with neither prints only its sanitized id.
    if (producerState != null) result += """producerState=$producerState"""
    if (producerTrack != null) result += """producerTrack=$producerTrack"""
    return result.joinToString(prefix = "ConsumerInfo{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ConsumerInfo> = object : ProtoAdapter<ConsumerInfo>(
      FieldEncoding.LENGTH_DELIMITED,
      ConsumerInfo::class,
      "type.googleapis.com/media.ConsumerInfo",
      Syntax.PROTO_3,
      null,
      "media/common.proto"
    ) {
      override fun encodedSize(value: ConsumerInfo): Int {
        var size = value.unknownFields.size
        if (value.consumerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.consumerId)
        // A null producerState adds nothing; a present one costs its tag, a length prefix and its
        // own encoded size.
        size += ProducerState.ADAPTER.encodedSizeWithTag(2, value.producerState)
        size += ProducerTrack.ADAPTER.encodedSizeWithTag(3, value.producerTrack)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConsumerInfo) {
        if (value.consumerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumerId)
        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
        ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producerTrack)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written back to front for the reverse writer, so the result still reads tag 1,
      // 2, 3 and then the unknown fields.
      override fun encode(writer: ReverseProtoWriter, value: ConsumerInfo) {
        writer.writeBytes(value.unknownFields)
        ProducerTrack.ADAPTER.encodeWithTag(writer, 3, value.producerTrack)
        ProducerState.ADAPTER.encodeWithTag(writer, 2, value.producerState)
        if (value.consumerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consumerId)
      }

      override fun decode(reader: ProtoReader): ConsumerInfo {
        var consumerId: String = ""
        var producerState: ProducerState? = null
        var producerTrack: ProducerTrack? = null
        // Nested values are decoded by their own adapters from the bytes under their tag; a
        // repeated tag replaces the earlier value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> consumerId = ProtoAdapter.STRING.decode(reader)
            2 -> producerState = ProducerState.ADAPTER.decode(reader)
            3 -> producerTrack = ProducerTrack.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerInfo(
          consumerId = consumerId,
          producerState = producerState,
          producerTrack = producerTrack,
          unknownFields = unknownFields
        )
      }

      // Redaction is recursive: both nested messages go through their own redact, the unknown
      // fields here are dropped, and consumerId is kept.
      override fun redact(value: ConsumerInfo): ConsumerInfo = ConsumerInfo(
        consumerId = value.consumerId,
        producerState = value.producerState?.let(ProducerState.ADAPTER::redact),
        producerTrack = value.producerTrack?.let(ProducerTrack.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
