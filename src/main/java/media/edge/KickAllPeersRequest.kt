/*
 * Represents a request with no declared fields, so its only content is the unknown bytes it was
 * decoded from. ADAPTER writes those bytes unchanged, and decode stores every tag it meets in
 * them. A request built with defaults encodes to zero bytes.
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

class KickAllPeersRequest(unknownFields: ByteString = ByteString.EMPTY) :
    Message<KickAllPeersRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so use the constructor instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    if (other === this) return true
    if (other !is KickAllPeersRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Unlike the messages with fields, this hash is not cached and is computed from the unknown
   * bytes on each call.
   */
  override fun hashCode(): kotlin.Int = unknownFields.hashCode()

  override fun toString(): kotlin.String = "KickAllPeersRequest{}"

  companion object {
    val ADAPTER: ProtoAdapter<KickAllPeersRequest> = object :
        ProtoAdapter<KickAllPeersRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickAllPeersRequest::class,
      "type.googleapis.com/media.edge.KickAllPeersRequest",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: KickAllPeersRequest): kotlin.Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, value: KickAllPeersRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: KickAllPeersRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): KickAllPeersRequest {
        // Every tag is handed to readUnknownField, so all fields in the input are preserved.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return KickAllPeersRequest(
          unknownFields = unknownFields
        )
      }

      // Returns an empty request, as there is no declared data to keep.
      override fun redact(value: KickAllPeersRequest): KickAllPeersRequest = KickAllPeersRequest(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
