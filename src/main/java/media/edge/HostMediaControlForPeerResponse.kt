/*
 * Wraps the status string of a reply to a per-peer media-control action and maps it to and from
 * protobuf through the companion ADAPTER. ADAPTER.decode builds instances from bytes, while
 * encodedSize and the two encode methods read status and unknownFields back out. Fields with
 * unrecognised tags are stored as raw bytes and written out again unchanged.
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

class HostMediaControlForPeerResponse(val status: kotlin.String = "",
    unknownFields: ByteString = ByteString.EMPTY) : Message<HostMediaControlForPeerResponse,
    Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws because no builder exists, so make a new instance to change status.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForPeerResponse) return false
    // Differing unknown bytes make two otherwise equal responses unequal.
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  override fun hashCode(): kotlin.Int {
    // Zero marks the cache as empty, so the hash is computed on the first call and reused
    // afterwards.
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
    return result.joinToString(prefix = "HostMediaControlForPeerResponse{", separator = ", ",
        postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<HostMediaControlForPeerResponse> = object :
        ProtoAdapter<HostMediaControlForPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForPeerResponse::class,
      "type.googleapis.com/media.edge.HostMediaControlForPeerResponse",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: HostMediaControlForPeerResponse): kotlin.Int {
        var size = value.unknownFields.size
        // An empty status is the proto3 default and is skipped. A 3-character ASCII status costs 1
        // + 1 + 3 = 5 bytes.
        if (value.status != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      override fun encode(writer: ProtoWriter, value: HostMediaControlForPeerResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.status)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: HostMediaControlForPeerResponse) {
        // Unknown bytes are written first because this writer builds its output back to front, so
        // they end up after field 1.
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.status)
      }

      override fun decode(reader: ProtoReader): HostMediaControlForPeerResponse {
        var status: kotlin.String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A later copy of tag 1 replaces an earlier one.
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForPeerResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // Drops only unknownFields and keeps status.
      override fun redact(value: HostMediaControlForPeerResponse): HostMediaControlForPeerResponse = HostMediaControlForPeerResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
