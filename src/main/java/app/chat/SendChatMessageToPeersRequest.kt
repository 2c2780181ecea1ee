/*
 * A Wire proto3 request carrying an int32 payloadType under tag 1, a string payload under tag 2
 * and a repeated string list of recipients under tag 3, with an ADAPTER for size, encode, decode
 * and redact. A payloadType of 0 and the default payload are not written, so on decode they cannot
 * be told apart from absent fields. Recipients are written one record per entry in list order, and
 * unknown tags are carried through unchanged.
 */
package app.chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * A chat message for the given recipients only. payloadType and payload use the same tags as in
 * SendChatMessageToRoomRequest.
 */
class SendChatMessageToPeersRequest(
  val payloadType: Int = 0,
  val payload: String = "",
  recipients: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Stored as an immutable copy, so the caller's list can change later without affecting the
   * request.
   */
  val recipients: List<String> = immutableCopyOf("recipients", recipients)

  /**
   * Builders are not generated; create a new request through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (payloadType != other.payloadType) return false
    if (payload != other.payload) return false
    if (recipients != other.recipients) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Fields are folded in declaration order, each step multiplying by 37; the cached value in
      // the base class is reused unless it is 0.
      result = result * 37 + payloadType.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + recipients.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """payloadType=$payloadType"""
    // payload and recipients go through Wire's sanitize before printing, while payloadType prints
    // as is, even when 0.
    result += """payload=${sanitize(payload)}"""
    if (recipients.isNotEmpty()) result += """recipients=${sanitize(recipients)}"""
    return result.joinToString(prefix = "SendChatMessageToPeersRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<SendChatMessageToPeersRequest> = object : ProtoAdapter<SendChatMessageToPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      SendChatMessageToPeersRequest::class,
      "type.googleapis.com/socket.chat.SendChatMessageToPeersRequest",
      Syntax.PROTO_3,
      null,
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: SendChatMessageToPeersRequest): Int {
        var size = value.unknownFields.size
        // Example: payloadType 2 adds 2 bytes, the field-1 key and the varint 2. A negative
        // payloadType takes 11 bytes, since int32 negatives encode as 10-byte varints.
        if (value.payloadType != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.payloadType)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.payload)
        // Recipients are not packed: each string is its own tag-3 record, so ["a","b"] adds 3
        // bytes each (key, length 1 and the character), 6 in all. An empty list adds nothing.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.recipients)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SendChatMessageToPeersRequest) {
        if (value.payloadType != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payloadType)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.recipients)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer emits fields from tag 3 down to tag 1 after the unknown fields, so the
      // finished bytes read tags 1, 2, 3 and then the unknown fields.
      override fun encode(writer: ReverseProtoWriter, value: SendChatMessageToPeersRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.recipients)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        if (value.payloadType != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payloadType)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToPeersRequest {
        var payloadType: Int = 0
        var payload: String = ""
        val recipients = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> payloadType = ProtoAdapter.INT32.decode(reader)
            2 -> payload = ProtoAdapter.STRING.decode(reader)
            // Each tag-3 record appends one recipient, so duplicates and the wire order are kept.
            3 -> recipients.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToPeersRequest(
          payloadType = payloadType,
          payload = payload,
          recipients = recipients,
          unknownFields = unknownFields
        )
      }

      // No field here is marked redacted, so redact returns the same field values and only drops
      // the unknown fields.
      override fun redact(value: SendChatMessageToPeersRequest): SendChatMessageToPeersRequest = SendChatMessageToPeersRequest(
        payloadType = value.payloadType,
        payload = value.payload,
        recipients = value.recipients,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
