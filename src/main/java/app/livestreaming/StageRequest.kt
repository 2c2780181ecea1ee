/*
 * Defines a proto3 message with three string fields, display_name, user_id and peer_id, plus the
 * Wire adapter that sizes, encodes, decodes and redacts it. An empty string stands for an absent
 * field: it is skipped on encode and restored as "" on decode. Tags other than 1–3 are kept as
 * unknownFields so they survive a round trip.
 */
package app.livestreaming

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class StageRequest(
    val display_name: String = "",
    val user_id: String = "",
    val peer_id: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<StageRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so this always throws. New values must come from the constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is StageRequest) return false
		// Unrecognised bytes count toward equality, so identical known fields alone do not make
		// two requests equal.
		if (unknownFields != other.unknownFields) return false
		if (display_name != other.display_name) return false
		if (user_id != other.user_id) return false
		if (peer_id != other.peer_id) return false
		return true
	}
	
  override fun hashCode(): Int {
    // A value of 0 means the hash is not cached yet. The computed value is stored back in the base
    // class for later calls.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + display_name.hashCode()
      result = result * 37 + user_id.hashCode()
      result = result * 37 + peer_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "display_name=${sanitize(display_name)}"
    result += "user_id=${sanitize(user_id)}"
    result += "peer_id=${sanitize(peer_id)}"
    // Produces, for example, StageRequest{display_name=Ann, user_id=, peer_id=p1}, with empty
    // fields still listed.
    return result.joinToString(prefix = "StageRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<StageRequest> = object : ProtoAdapter<StageRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      StageRequest::class, 
      "type.googleapis.com/socket.livestreaming.StageRequest",
      Syntax.PROTO_3,
      null, 
      "socket/livestreaming.proto"
    ) {
      // For example, peer_id "p1" adds 4 bytes (key, length and two characters), and empty fields
      // add nothing.
      override fun encodedSize(value: StageRequest): Int {
        var size = value.unknownFields.size
        if (value.display_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name)
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_id)
        if (value.peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.peer_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: StageRequest) {
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_id)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.peer_id)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills bytes from the end, so writing the unknown bytes first and the
      // fields from tag 3 down gives the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: StageRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.peer_id)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_id)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name)
      }

      override fun decode(reader: ProtoReader): StageRequest {
        var displayName: String = ""
        var userId: String = ""
        var peerId: String = ""
        // Each recognised tag overwrites its local, so the last occurrence wins. Other tags go to
        // readUnknownField and are returned as the unknown bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> displayName = ProtoAdapter.STRING.decode(reader)
            2 -> userId = ProtoAdapter.STRING.decode(reader)
            3 -> peerId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StageRequest(
          display_name = displayName,
          user_id = userId,
          peer_id = peerId,
          unknownFields = unknownFields
        )
      }

      // All three fields are kept as they are, and only the unknown bytes are cleared.
      override fun redact(value: StageRequest): StageRequest = StageRequest(
        display_name = value.display_name,
        user_id = value.user_id,
        peer_id = value.peer_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
