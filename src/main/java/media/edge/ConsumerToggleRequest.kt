/*
 * Models an immutable protobuf message, built on the Wire runtime, that pauses or resumes one
 * consumer by id, plus the ProtoAdapter that converts it to and from bytes. Both fields use proto3
 * defaults: an empty id and false are never written, and a missing tag decodes back to those same
 * defaults. Tags the adapter does not recognize are kept in unknownFields and written back out
 * after the known fields.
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

public class ConsumerToggleRequest(
  public val consumer_id: String = "",
  public val pause: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumerToggleRequest, Nothing>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Nothing = throw AssertionError("ConsumerToggleRequest is immutable")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumerToggleRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (consumer_id != other.consumer_id) return false
    if (pause != other.pause) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is computed once and stored in the base class; because 0 marks it as not yet
    // computed, a message whose hash really is 0 is recomputed on every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + consumer_id.hashCode()
      result = result * 37 + pause.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike the encoder, toString always prints both fields, even when they hold their defaults.
    result += """consumer_id=${sanitize(consumer_id)}"""
    result += """pause=$pause"""
    return result.joinToString(prefix = "ConsumerToggleRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ConsumerToggleRequest> = object : 
        ProtoAdapter<ConsumerToggleRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumerToggleRequest::class, 
      "type.googleapis.com/media.edge.ConsumerToggleRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: ConsumerToggleRequest): Int {
        var size = value.unknownFields.size
        // Default values add nothing, so only non-default values count; for example, id "abc" with
        // pause true sizes to (1 tag + 1 length + 3) + (1 tag + 1 value) = 7 bytes.
        if (value.consumer_id != "") size += STRING.encodedSizeWithTag(1, value.consumer_id)
        if (value.pause != false) size += BOOL.encodedSizeWithTag(2, value.pause)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ConsumerToggleRequest) {
        if (value.consumer_id != "") STRING.encodeWithTag(writer, 1, value.consumer_id)
        if (value.pause != false) BOOL.encodeWithTag(writer, 2, value.pause)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so tag 2 is written before tag 1 to
      // produce the same byte order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: ConsumerToggleRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.pause != false) BOOL.encodeWithTag(writer, 2, value.pause)
        if (value.consumer_id != "") STRING.encodeWithTag(writer, 1, value.consumer_id)
      }

      public override fun decode(reader: ProtoReader): ConsumerToggleRequest {
        var consumer_id = ""
        var pause = false
        // If a tag repeats, the last value read wins; if it is absent, the local default is kept.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> consumer_id = STRING.decode(reader)
            2 -> pause = BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumerToggleRequest(
          consumer_id = consumer_id,
          pause = pause,
          unknownFields = unknownFields
        )
      }

      // Neither field is hidden; redaction only drops the unknown bytes.
      public override fun redact(value: ConsumerToggleRequest): ConsumerToggleRequest =
          ConsumerToggleRequest(
        consumer_id = value.consumer_id,
        pause = value.pause,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
