/*
 * Carries three boolean switches, audio, video and screen share, as one immutable proto3 message
 * that the companion ADAPTER sizes, writes and reads. A flag goes on the wire only when it is
 * true. An all-false message therefore encodes to nothing but its unknown fields, and decoding
 * fills every absent flag with false. Unrecognised tags are collected into unknownFields on decode
 * and written again on encode. They take part in equals and hashCode, so two messages with the
 * same flags but different unknown bytes are not equal.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class HostMediaControlForAllPeerRequest(
  audio: Boolean = false,
  video: Boolean = false,
  screen_share: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<HostMediaControlForAllPeerRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder is generated here, so instances come only from the constructor, where each flag
   * defaults to false.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  public val audio: Boolean = audio

  public val video: Boolean = video

  public val screen_share: Boolean = screen_share

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HostMediaControlForAllPeerRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (audio != other.audio) return false
    if (video != other.video) return false
    if (screen_share != other.screen_share) return false
    return true
  }

  public override fun hashCode(): Int {
    // The cached value uses zero to mean "not computed", and each flag is folded in with a
    // multiplier of 37, so the order of these steps fixes the result.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + audio.hashCode()
      result = result * 37 + video.hashCode()
      result = result * 37 + screen_share.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """audio=$audio"""
    result += """video=$video"""
    result += """screen_share=$screen_share"""
    return result.joinToString(prefix = "HostMediaControlForAllPeerRequest{", separator = ", ",
        postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HostMediaControlForAllPeerRequest> = object :
        ProtoAdapter<HostMediaControlForAllPeerRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      HostMediaControlForAllPeerRequest::class,
      "type.googleapis.com/media.edge.HostMediaControlForAllPeerRequest",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: HostMediaControlForAllPeerRequest): Int {
        var size = value.unknownFields.size
        // Each true flag costs two bytes, one for the tag and one for the varint 1. With audio and
        // screen_share true and no unknown fields, the size is 4.
        if (value.audio != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.audio)
        if (value.video != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.video)
        if (value.screen_share != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
            value.screen_share)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`:
          HostMediaControlForAllPeerRequest): Unit {
        // Flags are written in ascending tag order and the unknown fields come after them. The
        // size computed above has to match these same conditions.
        if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audio)
        if (value.video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.video)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.screen_share)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`:
          HostMediaControlForAllPeerRequest): Unit {
        // The reverse writer builds from the end, so these steps run in the exact opposite order
        // of the forward encode, which yields identical bytes.
        writer.writeBytes(value.unknownFields)
        if (value.screen_share != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.screen_share)
        if (value.video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.video)
        if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.audio)
      }

      public override fun decode(reader: ProtoReader): HostMediaControlForAllPeerRequest {
        var audio: Boolean = false
        var video: Boolean = false
        var screen_share: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          // A tag that repeats overwrites the earlier value, so the last flag read for that tag is
          // the one kept.
          1 -> audio = ProtoAdapter.BOOL.decode(reader)
          2 -> video = ProtoAdapter.BOOL.decode(reader)
          3 -> screen_share = ProtoAdapter.BOOL.decode(reader)
          else -> reader.readUnknownField(tag)
        }
        }
        return HostMediaControlForAllPeerRequest(
          audio = audio,
          video = video,
          screen_share = screen_share,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps all three flags and throws away only the unknown field bytes.
      override fun redact(value: HostMediaControlForAllPeerRequest): HostMediaControlForAllPeerRequest = HostMediaControlForAllPeerRequest(
        audio = value.audio,
        video = value.video,
        screen_share = value.screen_share,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
