/*
 * Describes one producer as a protobuf message with an id, a media kind, pause and screen-share
 * flags and three optional strings, along with the Wire adapter that sizes, writes, reads and
 * redacts it. Fields 1 to 4 follow proto3 defaults: an empty id, AUDIO or false is left off the
 * wire and decodes back to that same default. Fields 5 to 7 are nullable and are written whenever
 * they are not null. Tags the decoder does not know, including unrecognised kind numbers, go into
 * unknownFields, which equality, hashing and both encoders carry along.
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
 * State of a producer.
 */
class ProducerState(
  /**
   * Id of the producer
   */
  val producer_id: String = "",
  /**
   * Media kind `audio` or `video`
   */
  val kind: MediaKind = MediaKind.AUDIO,
  /**
   * Whether the producer is paused
   */
  val pause: Boolean = false,
  /**
   * Whether the producer is a screen share
   */
  val screen_share: Boolean = false,
  /**
   * App-specific producer data.
   */
  val app_data: String? = null,
  /**
   * Id of the transport this producer belongs to
   */
  val producing_transport_id: String? = null,
  /**
   * Mime-type of the produced content.
   */
  val mime_type: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ProducerState, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerState) return false
    if (unknownFields != other.unknownFields) return false
    if (producer_id != other.producer_id) return false
    if (kind != other.kind) return false
    if (pause != other.pause) return false
    if (screen_share != other.screen_share) return false
    if (app_data != other.app_data) return false
    if (producing_transport_id != other.producing_transport_id) return false
    if (mime_type != other.mime_type) return false
    return true
  }

  /**
   * Cached in the inherited hashCode field; the nullable strings add 0 when null, and a computed
   * result of 0 is simply recomputed on the next call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + producer_id.hashCode()
    result = result * 37 + kind.hashCode()
    result = result * 37 + pause.hashCode()
    result = result * 37 + screen_share.hashCode()
    result = result * 37 + (app_data?.hashCode() ?: 0)
    result = result * 37 + (producing_transport_id?.hashCode() ?: 0)
    result = result * 37 + (mime_type?.hashCode() ?: 0)
    hashCode = result
    return result
  }

  /**
   * The four fields with defaults are always printed, while each nullable string appears only when
   * it is not null.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """producer_id=${sanitize(producer_id)}"""
    result += """kind=$kind"""
    result += """pause=$pause"""
    result += """screen_share=$screen_share"""
    app_data?.let { result += """app_data=${sanitize(it)}""" }
    producing_transport_id?.let { result += """producing_transport_id=${sanitize(it)}""" }
    mime_type?.let { result += """mime_type=${sanitize(it)}""" }
    return result.joinToString(prefix = "ProducerState{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ProducerState> = object : ProtoAdapter<ProducerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerState::class, 
      "type.googleapis.com/media.ProducerState", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      override fun encodedSize(value: ProducerState): Int {
        var result = value.unknownFields.size
        // Each default-valued field adds nothing, so a ProducerState with only producer_id "p1"
        // set sizes to 4 bytes: one tag byte, one length byte and the two characters.
        if (value.producer_id != "") result += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producer_id)
        if (value.kind != MediaKind.AUDIO) result += MediaKind.ADAPTER.encodedSizeWithTag(2, value.kind)
        if (value.pause != false) result += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.pause)
        if (value.screen_share != false) result += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.screen_share)
        // No null check is needed here, because Wire's encodedSizeWithTag counts 0 for a null
        // value and encodeWithTag writes nothing for one. An empty but non-null string still costs
        // its tag byte and a zero length byte.
        result += ProtoAdapter.STRING.encodedSizeWithTag(5, value.app_data)
        result += ProtoAdapter.STRING.encodedSizeWithTag(6, value.producing_transport_id)
        result += ProtoAdapter.STRING.encodedSizeWithTag(7, value.mime_type)
        return result
      }

      // The bytes written here must add up to encodedSize, so adding a field means changing
      // encodedSize, both encode overloads and decode together.
      override fun encode(writer: ProtoWriter, value: ProducerState) {
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
        if (value.kind != MediaKind.AUDIO) MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.pause)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.screen_share)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_data)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.producing_transport_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.mime_type)
        writer.writeBytes(value.unknownFields)
      }

      // Fields go in descending tag order with unknownFields first because ReverseProtoWriter
      // prepends, which leaves the final bytes in the same order the forward encoder produces.
      override fun encode(writer: ReverseProtoWriter, value: ProducerState) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.mime_type)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.producing_transport_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_data)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.screen_share)
        if (value.pause != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.pause)
        if (value.kind != MediaKind.AUDIO) MediaKind.ADAPTER.encodeWithTag(writer, 2, value.kind)
        if (value.producer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producer_id)
      }

      override fun decode(reader: ProtoReader): ProducerState {
        var producer_id: String = ""
        var kind: MediaKind = MediaKind.AUDIO
        var pause: Boolean = false
        var screen_share: Boolean = false
        var app_data: String? = null
        var producing_transport_id: String? = null
        var mime_type: String? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> producer_id = ProtoAdapter.STRING.decode(reader)
            // An unrecognised kind number, say 5, throws here. kind then stays AUDIO and 5 is kept
            // as a varint unknown field under tag 2, so re-encoding emits it from unknownFields
            // instead of dropping it.
            2 -> try {
              kind = MediaKind.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> pause = ProtoAdapter.BOOL.decode(reader)
            4 -> screen_share = ProtoAdapter.BOOL.decode(reader)
            5 -> app_data = ProtoAdapter.STRING.decode(reader)
            6 -> producing_transport_id = ProtoAdapter.STRING.decode(reader)
            7 -> mime_type = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerState(
          producer_id = producer_id,
          kind = kind,
          pause = pause,
          screen_share = screen_share,
          app_data = app_data,
          producing_transport_id = producing_transport_id,
          mime_type = mime_type,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields are cleared; every declared field, app_data included, is copied
      // unchanged.
      override fun redact(value: ProducerState): ProducerState = ProducerState(
        producer_id = value.producer_id,
        kind = value.kind,
        pause = value.pause,
        screen_share = value.screen_share,
        app_data = value.app_data,
        producing_transport_id = value.producing_transport_id,
        mime_type = value.mime_type,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
