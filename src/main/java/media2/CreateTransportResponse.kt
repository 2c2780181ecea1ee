/*
 * Defines a proto3 response message carrying a transport id, an optional nested SessionDescription
 * and an optional transcription_enabled flag, with a companion ADAPTER that sizes, encodes,
 * decodes and redacts it. The empty-string default of transport_id is never written. The two
 * nullable fields are written whenever they are set. Decoding collects values into locals and
 * tracks unknown tags between beginMessage and endMessageAndGetUnknownFields. It then builds a
 * single immutable instance, which keeps the unknown bytes for re-encoding.
 */
package media2

import com.squareup.wire.internal.sanitize
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3

/**
 * transport_id cannot be null and uses "" as its absent value. transcription_enabled is nullable,
 * so an unset flag is told apart from false.
 */
class CreateTransportResponse(
  val transport_id: String = "",
  val description: SessionDescription? = null,
  val transcription_enabled: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CreateTransportResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists; copies are made through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_id != other.transport_id) return false
    if (description != other.description) return false
    if (transcription_enabled != other.transcription_enabled) return false
    return true
  }

  override fun hashCode(): Int {
    // A cached value of 0 means not yet computed, so the hash is built once and then reused.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode() 
      // Fields are folded in declaration order with a factor of 37. Null members contribute 0.
      result = result * 37 + transport_id.hashCode() 
      result = result * 37 + (description?.hashCode() ?: 0) 
      result = result * 37 + (transcription_enabled?.hashCode() ?: 0) 
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The id goes through sanitize before joining. It is shown even when empty, unlike the two
    // nullable fields.
    result += "transport_id=${sanitize(transport_id)}"
    if (description != null) result += "description=$description"
    if (transcription_enabled != null) result += "transcription_enabled=$transcription_enabled"
    return result.joinToString(prefix = "CreateTransportResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<CreateTransportResponse> = object : ProtoAdapter<CreateTransportResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      CreateTransportResponse::class,
      "type.googleapis.com/media.CreateTransportResponse",
      PROTO_3,
      null,
      "media/common.proto"
    ) {
      // For transport_id "ab", no description, transcription_enabled=true and no unknown fields,
      // the size is (1 key + 1 length + 2) + (1 key + 1 value) = 6. A null transcription_enabled
      // counts 0.
      override fun encodedSize(value: CreateTransportResponse): Int = value.unknownFields.size + (if (value.transport_id != "") STRING.encodedSizeWithTag(1, value.transport_id) else 0) + (if (value.description != null) SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description) else 0) + BOOL.encodedSizeWithTag(3, value.transcription_enabled)

      override fun encode(writer: ProtoWriter, value: CreateTransportResponse) {
        // An empty transport id is the proto3 default and is left out.
        if (value.transport_id != "") STRING.encodeWithTag(writer, 1, value.transport_id)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        // A false flag is still written, because only null is skipped here.
        BOOL.encodeWithTag(writer, 3, value.transcription_enabled)
        // Unknown fields go after the known ones to preserve fields this class cannot read.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: CreateTransportResponse) {
        // The reverse writer prepends, so unknown fields come first and tags run 3, 2, 1. This
        // yields the forward byte order.
        writer.writeBytes(value.unknownFields)
        BOOL.encodeWithTag(writer, 3, value.transcription_enabled)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        if (value.transport_id != "") STRING.encodeWithTag(writer, 1, value.transport_id)
      }

      override fun decode(reader: ProtoReader): CreateTransportResponse {
        var transport_id: String = ""
        var description: SessionDescription? = null
        var transcription_enabled: Boolean? = null
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // -1 from nextTag marks the end of this message, not of the whole stream.
          if (tag == -1) break
          when (tag) {
            // A repeated tag replaces the earlier value. If field 1 is missing, transport_id stays
            // "".
            1 -> transport_id = STRING.decode(reader)
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            3 -> transcription_enabled = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // This must be called with the token from beginMessage, after the loop, to close the
        // nested read and collect skipped fields.
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return CreateTransportResponse(
          transport_id = transport_id,
          description = description,
          transcription_enabled = transcription_enabled,
          unknownFields = unknownFields
        )
      }

      // The id and flag are kept as they are, the description is redacted by its own adapter, and
      // unknown fields are cleared.
      override fun redact(value: CreateTransportResponse): CreateTransportResponse = CreateTransportResponse(
        transport_id = value.transport_id,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        transcription_enabled = value.transcription_enabled,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
