/*
 * Holds the status string returned for a request to remove all peers and moves it to and from
 * protobuf bytes through the companion ADAPTER. Decode collects tag 1 into status and keeps other
 * tags as raw bytes. Encode writes status, if it is non-empty, followed by those bytes.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class KickAllPeersResponse(val status: kotlin.String = "", unknownFields: ByteString =
    ByteString.EMPTY) : Message<KickAllPeersResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so responses are created through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    if (other === this) return true
    if (other !is KickAllPeersResponse) return false
    // Unknown bytes are part of equality and are checked before status.
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  override fun hashCode(): kotlin.Int {
    // A value of 0 in the cached field triggers computation: the hash of unknownFields times 37,
    // plus the hash of status.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): kotlin.String {
    val result = mutableListOf<kotlin.String>()
    result += """status=${sanitize(status)}"""
    return result.joinToString(prefix = "KickAllPeersResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<KickAllPeersResponse> = object :
        ProtoAdapter<KickAllPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickAllPeersResponse::class,
      "type.googleapis.com/media.edge.KickAllPeersResponse",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: KickAllPeersResponse): kotlin.Int {
        var size = value.unknownFields.size
        // Skipped for "" because proto3 does not send defaults. Otherwise the tag, the length
        // prefix and the UTF-8 bytes are counted.
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.status)
        return size
      }

      override fun encode(writer: ProtoWriter, value: KickAllPeersResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.status)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: KickAllPeersResponse) {
        // Written in reverse so that the final bytes read status first, then the unknown fields.
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.status)
      }

      override fun decode(reader: ProtoReader): KickAllPeersResponse {
        var status: kotlin.String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 is absent, status stays "" and cannot be told apart from an explicitly
            // empty status.
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickAllPeersResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // Keeps status and removes unknownFields.
      override fun redact(value: KickAllPeersResponse): KickAllPeersResponse = KickAllPeersResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
