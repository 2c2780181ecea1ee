/*
 * Asks for a transport to be negotiated again by pairing its transport id with an optional
 * SessionDescription in a protobuf message, and supplies the Wire adapter for it. The description
 * is a nested message: its own adapter sizes, writes, reads and redacts it, and this adapter only
 * wraps it in tag 2. An empty transport id and a null description are both left off the wire and
 * decode back to those same defaults.
 */
package media2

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
 * Renegotiate a transport
 */
class RenegotiateRequest(
  /**
   * Id of the transport that should negotiate again
   */
  val transport_id: String = "",
  /**
   * Session description
   */
  val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RenegotiateRequest, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RenegotiateRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_id != other.transport_id) return false
    // Compares the nested descriptions with their own equals; two null descriptions count as
    // equal.
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + transport_id.hashCode()
    // A null description adds 0 to the hash.
    result = result * 37 + (description?.hashCode() ?: 0)
    hashCode = result
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """transport_id=${sanitize(transport_id)}"""
    // The description is printed through its own toString and left out when null.
    description?.let { result += """description=$it""" }
    return result.joinToString(prefix = "RenegotiateRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<RenegotiateRequest> = object : ProtoAdapter<RenegotiateRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      RenegotiateRequest::class, 
      "type.googleapis.com/media.RenegotiateRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      override fun encodedSize(value: RenegotiateRequest): Int {
        var result = value.unknownFields.size
        if (value.transport_id != "") result += ProtoAdapter.STRING.encodedSizeWithTag(1, value.transport_id)
        // The nested size comes from SessionDescription.ADAPTER and includes the tag and the
        // length prefix that encodeWithTag writes before the embedded bytes.
        if (value.description != null) result += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
        return result
      }

      override fun encode(writer: ProtoWriter, value: RenegotiateRequest) {
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        writer.writeBytes(value.unknownFields)
      }

      // The description goes in before transport_id, and unknownFields before both, because
      // ReverseProtoWriter prepends; the result matches the forward encoder byte for byte.
      override fun encode(writer: ReverseProtoWriter, value: RenegotiateRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        if (value.transport_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transport_id)
      }

      override fun decode(reader: ProtoReader): RenegotiateRequest {
        var transport_id: String = ""
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transport_id = ProtoAdapter.STRING.decode(reader)
            // If tag 2 appears more than once, the description read last replaces the earlier one
            // rather than being merged with it.
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RenegotiateRequest(
          transport_id = transport_id,
          description = description,
          unknownFields = unknownFields
        )
      }

      // This message's unknown fields are cleared. The description is redacted by its own
      // adapter, which also clears any unknown fields it holds.
      override fun redact(value: RenegotiateRequest): RenegotiateRequest = RenegotiateRequest(
        transport_id = value.transport_id,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
