/*
 * Carries one participant_id string as a proto3 message and supplies the Wire adapter that sizes,
 * encodes, decodes and redacts it. Instances are made only through the constructor. encodedSize
 * and both encode paths must emit the same fields, and decode rebuilds an instance from the tags
 * it reads. Tags it does not know are kept as raw bytes so they survive a decode and re-encode.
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

class KickPeerRequest(
    val participant_id: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<KickPeerRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists because the second type argument is Nothing, so this always throws; make
   * copies through the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KickPeerRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the value, with 0 meaning it has not been computed yet.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """participant_id=${sanitize(participant_id)}"""
    return result.joinToString(prefix = "KickPeerRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<KickPeerRequest> = object : ProtoAdapter<KickPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      KickPeerRequest::class, 
      "type.googleapis.com/media.edge.KickPeerRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: KickPeerRequest): Int {
        var size = value.unknownFields.size
        // An empty id is the proto3 default and is left off the wire. For "abc" this adds 1 tag
        // byte, 1 length byte and 3 data bytes, 5 in all.
        if (value.participant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: KickPeerRequest) {
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills from the end, so writing unknown fields first places them after
      // field 1, as the forward encoder does.
      override fun encode(writer: ReverseProtoWriter, value: KickPeerRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_id)
      }

      override fun decode(reader: ProtoReader): KickPeerRequest {
        var participant_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 overwrites the earlier value, so the last one wins.
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KickPeerRequest(
          participant_id = participant_id,
          unknownFields = unknownFields
        )
      }

      override fun redact(value: KickPeerRequest): KickPeerRequest = KickPeerRequest(
        participant_id = value.participant_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
