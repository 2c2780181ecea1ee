/*
 * Defines a proto3 message pairing two optional RtpCapabilities values, sender and receiver, and
 * converts it through a companion ADAPTER. Every size, encode, decode and redact step for the
 * nested values is delegated to RtpCapabilities.ADAPTER, with this adapter adding only the tags 1
 * and 2. A null member is left out of size, bytes and text alike. Decoded unknown tags are kept
 * and re-emitted after the known fields.
 */
package media2

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3

/**
 * Both members are nullable and default to null, so an empty message decodes to two nulls.
 */
class PeerRtpCapabilities(
  val sender: RtpCapabilities? = null,
  val receiver: RtpCapabilities? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerRtpCapabilities, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so values are set only through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerRtpCapabilities) return false
    if (unknownFields != other.unknownFields) return false
    if (sender != other.sender) return false
    if (receiver != other.receiver) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is computed once, cached, and reused. 0 stands for not yet computed.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode() 
      // A null member adds 0, so sender=null and receiver=null leave just unknownFields.hashCode()
      // scaled twice by 37.
      result = result * 37 + (sender?.hashCode() ?: 0) 
      result = result * 37 + (receiver?.hashCode() ?: 0) 
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Nested values use their own toString, and null members are skipped.
    if (sender != null) result += "sender=$sender"
    if (receiver != null) result += "receiver_=$receiver"
    return result.joinToString(prefix = "PeerRtpCapabilitites{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PeerRtpCapabilities> = object : ProtoAdapter<PeerRtpCapabilities>(
      FieldEncoding.LENGTH_DELIMITED,
      PeerRtpCapabilities::class,
      "type.googleapis.com/media.PeerRtpCapabilitites",
      PROTO_3,
      null,
      "media/common.proto"
    ) {
      // Each present member costs one key byte, a varint length, and the nested size from
      // RtpCapabilities.ADAPTER. An absent member costs nothing.
      override fun encodedSize(value: PeerRtpCapabilities): Int = value.unknownFields.size + (if (value.sender != null) RtpCapabilities.ADAPTER.encodedSizeWithTag(1, value.sender) else 0) + (if (value.receiver != null) RtpCapabilities.ADAPTER.encodedSizeWithTag(2, value.receiver) else 0)

      override fun encode(writer: ProtoWriter, value: PeerRtpCapabilities) {
        // Nested messages are written with a length prefix taken from RtpCapabilities.ADAPTER's
        // size.
        if (value.sender != null) RtpCapabilities.ADAPTER.encodeWithTag(writer, 1, value.sender)
        if (value.receiver != null) RtpCapabilities.ADAPTER.encodeWithTag(writer, 2, value.receiver)
        // Unknown fields come last, so unrecognized data survives a round trip.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PeerRtpCapabilities) {
        // The reverse writer prepends, so the unknown fields first, then tag 2, then tag 1,
        // produce forward order.
        writer.writeBytes(value.unknownFields)
        if (value.receiver != null) RtpCapabilities.ADAPTER.encodeWithTag(writer, 2, value.receiver)
        if (value.sender != null) RtpCapabilities.ADAPTER.encodeWithTag(writer, 1, value.sender)
      }

      override fun decode(reader: ProtoReader): PeerRtpCapabilities {
        var sender: RtpCapabilities? = null
        var receiver: RtpCapabilities? = null
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // nextTag returns -1 at the end of this message's bytes.
          if (tag == -1) break
          when (tag) {
            // A second tag 1 replaces the first sender rather than merging with it.
            1 -> sender = RtpCapabilities.ADAPTER.decode(reader)
            2 -> receiver = RtpCapabilities.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // This must be given the token from beginMessage. It ends the nested read and returns
        // skipped bytes.
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return PeerRtpCapabilities(
          sender = sender,
          receiver = receiver,
          unknownFields = unknownFields
        )
      }

      // Each present member is redacted by RtpCapabilities.ADAPTER, null stays null, and unknown
      // fields are cleared.
      override fun redact(value: PeerRtpCapabilities): PeerRtpCapabilities = PeerRtpCapabilities(
        sender = value.sender?.let(RtpCapabilities.ADAPTER::redact),
        receiver = value.receiver?.let(RtpCapabilities.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
