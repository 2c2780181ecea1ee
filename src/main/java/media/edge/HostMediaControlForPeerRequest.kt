/*
 * Carries a participant id and three flags, audio, video and screenShare, as one protobuf message,
 * with ADAPTER in the companion doing all conversion to and from bytes. Decoding fills local
 * defaults, overwrites them tag by tag and then calls the constructor. encodedSize and both encode
 * methods read the fields in tag order 1 to 4. Because proto3 drops default values, an empty id or
 * a false flag is written as nothing and reads back the same as a field that was never sent.
 * Unknown tags are kept in unknownFields and emitted again after the known fields.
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

class HostMediaControlForPeerRequest(
  val participant_id: kotlin.String = "",
  val audio: kotlin.Boolean = false,
  val video: kotlin.Boolean = false,
  val screenShare: kotlin.Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<HostMediaControlForPeerRequest, Nothing>(ADAPTER,
    unknownFields) {
  /**
   * Always throws, so build a changed copy with the constructor and named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForPeerRequest) return false
    // Equality covers the preserved unknown bytes as well as all four declared fields.
    if (unknownFields != other.unknownFields) return false
    if (participant_id != other.participant_id) return false
    if (audio != other.audio) return false
    if (video != other.video) return false
    if (screenShare != other.screenShare) return false
    return true
  }

  override fun hashCode(): kotlin.Int {
    // The result is cached in Message's hashCode field, where 0 means not computed, so a true hash
    // of 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field is folded in with a factor of 37 in declaration order, so reordering these
      // lines changes every hash.
      result = result * 37 + participant_id.hashCode()
      result = result * 37 + audio.hashCode()
      result = result * 37 + video.hashCode()
      result = result * 37 + screenShare.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): kotlin.String {
    val result = mutableListOf<kotlin.String>()
    result +=
        """participant_id=${sanitize(participant_id)}"""
    result += """audio=$audio"""
    result += """video=$video"""
    result += """scree_share=$screenShare"""
    return result.joinToString(prefix = "HostMediaControlForPeerRequest{", separator = ", ",
        postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<HostMediaControlForPeerRequest> = object :
        ProtoAdapter<HostMediaControlForPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      HostMediaControlForPeerRequest::class,
      "type.googleapis.com/media.edge.HostMediaControlForPeerRequest",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: HostMediaControlForPeerRequest): kotlin.Int {
        var size = value.unknownFields.size
        // Only non-default values count. For example, participant_id "p1" with audio true adds 4 +
        // 2 = 6 bytes, and each true flag costs one tag byte and one value byte. The total must
        // equal what encode writes.
        if (value.participant_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_id)
        if (value.audio) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.audio)
        if (value.video) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.video)
        if (value.screenShare) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(4, value.screenShare)
        return size
      }

      // Writes tags 1 to 4 in ascending order, then the raw unknown bytes.
      override fun encode(writer: ProtoWriter, value: HostMediaControlForPeerRequest) {
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
        if (value.audio) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audio)
        if (value.video) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.video)
        if (value.screenShare) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
            value.screenShare)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: HostMediaControlForPeerRequest) {
        // The order is reversed because ReverseProtoWriter prepends. Unknown bytes go first so
        // they end up last, and tags 4 down to 1 end up ascending, giving the same bytes as the
        // forward encoder.
        writer.writeBytes(value.unknownFields)
        if (value.screenShare) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
            value.screenShare)
        if (value.video) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.video)
        if (value.audio) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audio)
        if (value.participant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_id)
      }

      override fun decode(reader: ProtoReader): HostMediaControlForPeerRequest {
        var participant_id: kotlin.String = ""
        var audio: kotlin.Boolean = false
        var video: kotlin.Boolean = false
        var screenShare: kotlin.Boolean = false
        // forEachTag reads until the message ends and returns every unrecognised field as bytes. A
        // field seen twice keeps its last value, and a missing field keeps the default set above.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_id = ProtoAdapter.STRING.decode(reader)
            2 -> audio = ProtoAdapter.BOOL.decode(reader)
            3 -> video = ProtoAdapter.BOOL.decode(reader)
            4 -> screenShare = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return HostMediaControlForPeerRequest(
          participant_id = participant_id,
          audio = audio,
          video = video,
          screenShare = screenShare,
          unknownFields = unknownFields
        )
      }

      // Returns a copy with all four fields unchanged and no unknown bytes.
      override fun redact(value: HostMediaControlForPeerRequest): HostMediaControlForPeerRequest = HostMediaControlForPeerRequest(
        participant_id = value.participant_id,
        audio = value.audio,
        video = value.video,
        screenShare = value.screenShare,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
