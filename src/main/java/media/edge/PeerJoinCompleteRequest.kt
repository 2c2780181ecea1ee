/*
 * Defines a proto3 message with no declared fields, plus a Wire adapter that passes its bytes
 * through. Its only content is whatever unknown tags were read. Decode sends every tag to
 * readUnknownField, and both encoders write the saved bytes back unchanged.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class PeerJoinCompleteRequest(
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerJoinCompleteRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinCompleteRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * With no fields, the hash is just the hash of the unknown bytes, computed on each call without
   * caching.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Always prints PeerJoinCompleteRequest{}, since the list stays empty.
    return result.joinToString(prefix = "PeerJoinCompleteRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PeerJoinCompleteRequest> = object : ProtoAdapter<PeerJoinCompleteRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinCompleteRequest::class, 
      "type.googleapis.com/media.edge.PeerJoinCompleteRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: PeerJoinCompleteRequest): Int {
        // An instance decoded from empty input has size 0.
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, value: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PeerJoinCompleteRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): PeerJoinCompleteRequest {
        // forEachTag returns the collected unknown bytes once the message ends.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return PeerJoinCompleteRequest(
          unknownFields = unknownFields
        )
      }

      // Redacting yields an instance equal to a default-constructed one.
      override fun redact(value: PeerJoinCompleteRequest): PeerJoinCompleteRequest = PeerJoinCompleteRequest(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
