/*
 * Wraps a single status string in a proto3 message, with a Wire adapter that computes its size,
 * writes it with either writer, reads it back and redacts it. Construction goes through the
 * constructor only. decode collects field 1 and hands every other tag to readUnknownField. Those
 * bytes are stored in unknownFields and written back after status on encode.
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

class KickPeerResponse(
    val status: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<KickPeerResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickPeerResponse) return false
    // Unknown fields take part in equality, so two responses with the same status but different
    // preserved bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The multiplier 37 folds status into the unknown-field hash, and the sum is stored for
      // later calls.
      result = result * 37 + status.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """status=${sanitize(status)}"""
    return result.joinToString(prefix = "KickPeerResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<KickPeerResponse> = object : ProtoAdapter<KickPeerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickPeerResponse::class, 
      "type.googleapis.com/media.edge.KickPeerResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: KickPeerResponse): Int {
        var size = value.unknownFields.size
        // Skipped when status is empty. This check must match the one in both encode methods, or
        // the size would disagree with the bytes written.
        if (value.status != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.status)
        return size
      }

      override fun encode(writer: ProtoWriter, value: KickPeerResponse) {
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: KickPeerResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.status != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.status)
      }

      override fun decode(reader: ProtoReader): KickPeerResponse {
        var status: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Decoded as a length-delimited string; a later tag 1 replaces an earlier one.
            1 -> status = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickPeerResponse(
          status = status,
          unknownFields = unknownFields
        )
      }

      // Status is kept and the preserved unknown bytes are discarded.
      override fun redact(value: KickPeerResponse): KickPeerResponse = KickPeerResponse(
        status = value.status,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
