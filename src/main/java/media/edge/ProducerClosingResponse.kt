/*
 * Models an immutable protobuf message, built on the Wire runtime, that answers a producer close
 * with an optional SessionDescription, plus the ProtoAdapter that converts it to and from bytes.
 * The description is the only known field, as tag 1. When it is null, it adds no bytes and decodes
 * back to null. Tags the adapter does not recognize are kept in unknownFields and written back out
 * after the known field.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import media2.SessionDescription
import okio.ByteString

public class ProducerClosingResponse(
  public val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerClosingResponse, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw
      AssertionError("ProducerClosingResponse is immutable")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerClosingResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in the base class and starts from the hash of the unknown bytes; a null
    // description adds 0 after the multiply by 37.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (description != null) result += """description=$description"""
    return result.joinToString(prefix = "ProducerClosingResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ProducerClosingResponse> = object :
        ProtoAdapter<ProducerClosingResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerClosingResponse::class, 
      "type.googleapis.com/media.edge.ProducerClosingResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: ProducerClosingResponse): Int {
        var size = value.unknownFields.size
        // A null description adds nothing, so an instance with no description and no unknown
        // fields sizes to 0 bytes.
        size += SessionDescription.ADAPTER.encodedSizeWithTag(1, value.description)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ProducerClosingResponse) {
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.description)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the unknown bytes go first here and
      // still end up after tag 1.
      public override fun encode(writer: ReverseProtoWriter, value: ProducerClosingResponse) {
        writer.writeBytes(value.unknownFields)
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.description)
      }

      public override fun decode(reader: ProtoReader): ProducerClosingResponse {
        var description: SessionDescription? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each occurrence replaces the previous value, so the
            // last one decoded is kept.
            1 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerClosingResponse(
          description = description,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps the description but redacts it through its own adapter, and drops the
      // unknown bytes.
      public override fun redact(value: ProducerClosingResponse): ProducerClosingResponse =
          ProducerClosingResponse(
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
