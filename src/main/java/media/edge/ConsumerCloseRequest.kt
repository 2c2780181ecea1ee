/*
 * Models an immutable protobuf message, built on the Wire runtime, that names consumers to close
 * and may carry a SessionDescription, plus the ProtoAdapter that converts it to and from bytes.
 * decode reads the tags into local values and then builds one new instance. Both encode overloads
 * write the same fields, and encodedSize must match their output byte for byte. Tags the adapter
 * does not recognize are kept as raw unknownFields and written back out, so a decode-then-encode
 * round trip keeps them.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import media2.SessionDescription
import okio.ByteString

public class ConsumerCloseRequest(
  consumer_ids: List<String> = emptyList(),
  public val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerCloseRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * list of consumer ids to close
   */
  public val consumerIds: List<String> = immutableCopyOf("consumer_ids", consumer_ids)

  /**
   * There is no builder; to change a field, construct a new instance, because any call to
   * newBuilder throws.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("ConsumerCloseRequest is immutable")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerCloseRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (consumerIds != other.consumerIds) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in the base-class field, with 0 meaning not yet computed, so a message
    // whose hash really is 0 is recomputed on every call; a null description counts as 0.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumerIds.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out of the text entirely, so a default message prints as
    // ConsumerCloseRequest{}.
    if (consumerIds.isNotEmpty()) result += """consumer_ids=${sanitize(consumerIds)}"""
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ConsumerCloseRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ConsumerCloseRequest> = object :
        ProtoAdapter<ConsumerCloseRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerCloseRequest::class, 
      "type.googleapis.com/media.edge.ConsumerCloseRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: ConsumerCloseRequest): Int {
        var size = value.unknownFields.size
        // Each id is its own tag-1 record, so the ids "a" and "bc" cost (1 tag + 1 length + 1) +
        // (1 tag + 1 length + 2) = 7 bytes, and an empty list costs 0.
        size += STRING.asRepeated().encodedSizeWithTag(1, value.consumerIds)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.description)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ConsumerCloseRequest) {
        STRING.asRepeated().encodeWithTag(writer, 1, value.consumerIds)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields go in descending tag order
      // here to produce the same bytes as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: ConsumerCloseRequest) {
        writer.writeBytes(value.unknownFields)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.description)
        STRING.asRepeated().encodeWithTag(writer, 1, value.consumerIds)
      }

      public override fun decode(reader: ProtoReader): ConsumerCloseRequest {
        val consumerIds = mutableListOf<String>()
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Every tag-1 record appends one id, so repeated records build the list in the order
            // they appear on the wire.
            1 -> consumerIds.add(STRING.decode(reader))
            2 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerCloseRequest(
          consumer_ids = consumerIds,
          description = description,
          unknownFields = unknownFields
        )
      }

      // Redaction drops the unknown bytes and redacts the nested description, but keeps the ids as
      // they are.
      public override fun redact(value: ConsumerCloseRequest): ConsumerCloseRequest =
          ConsumerCloseRequest(
        consumer_ids = value.consumerIds,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
