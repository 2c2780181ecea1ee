/*
 * Wire-style protobuf class for the socket envelope, with a hand-written ProtoAdapter that sizes,
 * encodes and decodes its three fields. Proto3 rules apply: a field at its default (event 0, empty
 * messageId, null payload) is left out of the bytes and decodes back as that default. So a zero
 * event and an absent one cannot be told apart. Fields with unknown tags are kept in unknownFields
 * and written out again, so a decode and encode round trip preserves them.
 */
package app.net

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The socket service envelope: every binary frame holds one. event (tag 1) is the request or push
 * code, messageId (tag 2) pairs a reply with its request, payload (tag 3) holds the inner message.
 */
public class ServerMessage(
  public val event: Int = 0,
  public val messageId: String = "",
  public val payload: ByteString? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ServerMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists and this always throws, so a changed copy has to be made through the
   * constructor.
   */
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ServerMessage) return false
    return unknownFields == other.unknownFields && event == other.event &&
        messageId == other.messageId && payload == other.payload
  }

  /**
   * The hash is cached in the base class field, with 0 meaning not yet computed, so a hash that
   * really is 0 is computed again on each call.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + event.hashCode()
      result = result * 37 + messageId.hashCode()
      result = result * 37 + (payload?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * messageId passes through sanitize, and payload appears only when it is non-null.
   */
  public override fun toString(): String =
    "ServerMessage{event=$event, messageId=${sanitize(messageId)}" +
        (if (payload != null) ", payload=$payload}" else "}")

  public companion object {
    public fun factory(): ProtoAdapter<ServerMessage> = ADAPTER

    public val ADAPTER: ProtoAdapter<ServerMessage> = object : ProtoAdapter<ServerMessage>(
      FieldEncoding.LENGTH_DELIMITED,
      ServerMessage::class,
      "type.googleapis.com/socket.SocketMessage",
      Syntax.PROTO_3,
      null,
      "socket/message.proto"
    ) {
      // Must agree with encode: each field counted here is exactly one that encode writes, plus
      // the raw unknown bytes.
      public override fun encodedSize(`value`: ServerMessage): Int {
        var size = value.unknownFields.size
        if (value.event != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.event)
        if (value.messageId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.messageId)
        if (value.payload != null) size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.payload)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: ServerMessage): Unit {
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
        if (value.messageId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        if (value.payload != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds the output from the end, so fields go in descending order. This
      // gives tags 1, 2, 3 in the final bytes, then the unknown fields, the same order as the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: ServerMessage): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.payload != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
        if (value.messageId != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.messageId)
        if (value.event != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.event)
      }

      public override fun decode(reader: ProtoReader): ServerMessage {
        var event = 0
        var messageId = ""
        var payload: ByteString? = null
        // forEachTag loops over every field and returns the bytes of those passed to
        // readUnknownField. A repeated known tag overwrites the earlier value, so the last
        // occurrence wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> event = ProtoAdapter.INT32.decode(reader)
            2 -> messageId = ProtoAdapter.STRING.decode(reader)
            3 -> payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ServerMessage(event, messageId, payload, unknownFields)
      }

      // No field is marked redacted, so this only drops unknownFields.
      public override fun redact(`value`: ServerMessage): ServerMessage =
        ServerMessage(value.event, value.messageId, value.payload)
    }
  }
}
