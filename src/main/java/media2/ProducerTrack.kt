/*
 * Carries three string ids, for a track, its producer and its stream, as a protobuf message with
 * its Wire adapter. All three fields use the proto3 default of an empty string: an empty id is
 * neither sized nor written, and a missing tag decodes back to an empty string. An all-empty
 * ProducerTrack therefore encodes to nothing but its unknown fields. Tags other than 1 to 3 are
 * kept in unknownFields, which equals, hashCode and both encoders include.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Track a producer is sending.
 */
class ProducerTrack(
  /**
   * Id of the track
   */
  val track_id: String = "",
  /**
   * Id of the producer sending the track
   */
  val producer_id: String = "",
  /**
   * Identifier of the stream the track is part of.
   */
  val stream_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ProducerTrack, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  /**
   * Messages are equal only when their unknown fields match as well, so two tracks with the same
   * ids but different unrecognised tags are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerTrack) return false
    if (unknownFields != other.unknownFields) return false
    if (track_id != other.track_id) return false
    if (producer_id != other.producer_id) return false
    if (stream_id != other.stream_id) return false
    return true
  }

  /**
   * Reuses the inherited hashCode cache, where 0 marks it as unset; the three ids are folded in
   * with a multiplier of 37 after the unknown fields' hash.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + track_id.hashCode()
    result = result * 37 + producer_id.hashCode()
    result = result * 37 + stream_id.hashCode()
    hashCode = result
    return result
  }

  /**
   * Every id is printed, even when empty.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_id=${sanitize(track_id)}"""
    result += """producer_id=${sanitize(producer_id)}"""
    result += """stream_id=${sanitize(stream_id)}"""
    return result.joinToString(prefix = "ProducerTrack{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ProducerTrack> = object : ProtoAdapter<ProducerTrack>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerTrack::class, 
      "type.googleapis.com/media.ProducerTrack", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // With track_id "t" and the other ids empty, only tag 1 counts: one tag byte, one length
      // byte and one character make 3.
      override fun encodedSize(value: ProducerTrack): Int {
        var result = value.unknownFields.size
        if (value.track_id != "") result += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_id)
        if (value.producer_id != "") result += ProtoAdapter.STRING.encodedSizeWithTag(2, value.producer_id)
        if (value.stream_id != "") result += ProtoAdapter.STRING.encodedSizeWithTag(3, value.stream_id)
        return result
      }

      override fun encode(writer: ProtoWriter, value: ProducerTrack) {
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_id)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producer_id)
        if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.stream_id)
        writer.writeBytes(value.unknownFields)
      }

      // Tags are written 3, 2, 1 after the unknown fields because ReverseProtoWriter builds the
      // output back to front, which gives the same 1, 2, 3 order as the forward encoder.
      override fun encode(writer: ReverseProtoWriter, value: ProducerTrack) {
        writer.writeBytes(value.unknownFields)
        if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.stream_id)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.producer_id)
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_id)
      }

      override fun decode(reader: ProtoReader): ProducerTrack {
        var track_id: String = ""
        var producer_id: String = ""
        var stream_id: String = ""
        // A repeated tag overwrites the earlier value, so the last occurrence wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> track_id = ProtoAdapter.STRING.decode(reader)
            2 -> producer_id = ProtoAdapter.STRING.decode(reader)
            3 -> stream_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerTrack(
          track_id = track_id,
          producer_id = producer_id,
          stream_id = stream_id,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are dropped; the three ids are kept.
      override fun redact(value: ProducerTrack): ProducerTrack = ProducerTrack(
        track_id = value.track_id,
        producer_id = value.producer_id,
        stream_id = value.stream_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
