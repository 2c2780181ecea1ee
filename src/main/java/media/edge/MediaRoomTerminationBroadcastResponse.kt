/*
 * Models a termination broadcast carrying one reason string as a proto3 message, with a Wire
 * adapter to size, serialize, parse and redact it. The adapter is created once in the companion
 * and passed to the Message base class, so every instance encodes through it. Only field 1 is
 * understood. Other tags read during decode are kept in unknownFields and emitted again on encode.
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

class MediaRoomTerminationBroadcastResponse(
    val reason: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<MediaRoomTerminationBroadcastResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Any call throws AssertionError, since the builder type is Nothing.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MediaRoomTerminationBroadcastResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (reason != other.reason) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is computed on the first call and kept in super.hashCode. An empty reason
    // contributes its String hash, 0.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + reason.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """reason=${sanitize(reason)}"""
    // Unknown fields are never shown in this text.
    return result.joinToString(prefix = "MediaRoomTerminationBroadcastResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<MediaRoomTerminationBroadcastResponse> = object : ProtoAdapter<MediaRoomTerminationBroadcastResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      MediaRoomTerminationBroadcastResponse::class, 
      "type.googleapis.com/media.edge.MediaRoomTerminationBroadcastResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: MediaRoomTerminationBroadcastResponse): Int {
        var size = value.unknownFields.size
        // Worked size: the reason "timeout" (7 bytes) costs 1 tag byte, 1 length byte and 7 data
        // bytes, 9 in all, plus any unknown bytes.
        if (value.reason != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.reason)
        return size
      }

      override fun encode(writer: ProtoWriter, value: MediaRoomTerminationBroadcastResponse) {
        // Forward order writes field 1 first, then the preserved unknown bytes.
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: MediaRoomTerminationBroadcastResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.reason)
      }

      override fun decode(reader: ProtoReader): MediaRoomTerminationBroadcastResponse {
        var reason: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // The last occurrence of tag 1 wins over earlier ones.
            1 -> reason = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MediaRoomTerminationBroadcastResponse(
          reason = reason,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared; the reason text passes through unchanged.
      override fun redact(value: MediaRoomTerminationBroadcastResponse): MediaRoomTerminationBroadcastResponse = MediaRoomTerminationBroadcastResponse(
        reason = value.reason,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
