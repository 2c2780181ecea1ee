/*
 * Models an immutable protobuf message, built on the Wire runtime, that asks for a producer to be
 * created, plus the ProtoAdapter that converts it to and from bytes. The fields use two presence
 * rules. kind, msid, paused and screenShare are proto3 scalars that are left out at their empty or
 * false defaults. appData and mimeType are nullable: they are written whenever they are non-null,
 * even when empty. encodedSize, both encode overloads and decode must agree on tags 1 to 7 and on
 * these rules. Tags the adapter does not recognize travel in unknownFields.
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
import media2.SessionDescription
import okio.ByteString

/**
 * Because a default kind or msid is never encoded, an empty string cannot be told apart from an
 * absent one after decoding; appData and mimeType, however, keep null and empty distinct.
 */
public class ProducerCreateRequest(
  /**
   * producer kind
   */
  public val kind: String = "",
  /**
   * whether the producer is paused
   */
  public val paused: Boolean = false,
  public val screenShare: Boolean = false,
  public val description: SessionDescription? = null,
  /**
   * producer's MSID
   */
  public val msid: String = "",
  /**
   * optional application data
   */
  public val appData: String? = null,
  /**
   * optional mime type
   */
  public val mimeType: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerCreateRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder; to change a field, construct a new instance, because any call to
   * newBuilder throws.
   */
  public override fun newBuilder(): Nothing = throw AssertionError("ProducerCreateRequest is immutable")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerCreateRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (kind != other.kind) return false
    if (paused != other.paused) return false
    if (screenShare != other.screenShare) return false
    if (description != other.description) return false
    if (msid != other.msid) return false
    if (appData != other.appData) return false
    if (mimeType != other.mimeType) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // All seven fields go into the cached hash, each step multiplying by 37 first; nullable fields
    // add 0 when null, and a computed hash of 0 is recomputed on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + kind.hashCode()
      result = result * 37 + paused.hashCode()
      result = result * 37 + screenShare.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      result = result * 37 + msid.hashCode()
      result = result * 37 + (appData?.hashCode() ?: 0)
      result = result * 37 + (mimeType?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // toString always prints kind, paused, screen_share and msid, while description, app_data and
    // mime_type appear only when non-null; string values go through sanitize.
    result += """kind=${sanitize(kind)}"""
    result += """paused=$paused"""
    result += """screen_share=$screenShare"""
    if (description != null) result += """description=$description"""
    result += """msid=${sanitize(msid)}"""
    if (appData != null) result += """app_data=${sanitize(appData)}"""
    if (mimeType != null) result += """mime_type=${sanitize(mimeType)}"""
    return result.joinToString(prefix = "ProducerCreateRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    public val ADAPTER: ProtoAdapter<ProducerCreateRequest> = object : 
        ProtoAdapter<ProducerCreateRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerCreateRequest::class, 
      "type.googleapis.com/media.edge.ProducerCreateRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(value: ProducerCreateRequest): Int {
        var size = value.unknownFields.size
        // Scalars add bytes only when they differ from their defaults; for example, kind "audio"
        // with paused true adds (1 tag + 1 length + 5) + (1 tag + 1 value) = 9 bytes.
        if (value.kind != "") size += STRING.encodedSizeWithTag(1, value.kind)
        if (value.paused != false) size += BOOL.encodedSizeWithTag(2, value.paused)
        if (value.screenShare != false) size += BOOL.encodedSizeWithTag(3, value.screenShare)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(4, value.description)
        if (value.msid != "") size += STRING.encodedSizeWithTag(5, value.msid)
        // There is no empty check here, so appData "" still costs 1 tag byte plus a 0 length byte,
        // which is 2 bytes, and decodes back as "" rather than null.
        size += STRING.encodedSizeWithTag(6, value.appData)
        size += STRING.encodedSizeWithTag(7, value.mimeType)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ProducerCreateRequest) {
        if (value.kind != "") STRING.encodeWithTag(writer, 1, value.kind)
        if (value.paused != false) BOOL.encodeWithTag(writer, 2, value.paused)
        if (value.screenShare != false) BOOL.encodeWithTag(writer, 3, value.screenShare)
        SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        if (value.msid != "") STRING.encodeWithTag(writer, 5, value.msid)
        STRING.encodeWithTag(writer, 6, value.appData)
        STRING.encodeWithTag(writer, 7, value.mimeType)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so tags run from 7 down to 1 after the
      // unknown bytes, giving the same final order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: ProducerCreateRequest) {
        writer.writeBytes(value.unknownFields)
        STRING.encodeWithTag(writer, 7, value.mimeType)
        STRING.encodeWithTag(writer, 6, value.appData)
        if (value.msid != "") STRING.encodeWithTag(writer, 5, value.msid)
        SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        if (value.screenShare != false) BOOL.encodeWithTag(writer, 3, value.screenShare)
        if (value.paused != false) BOOL.encodeWithTag(writer, 2, value.paused)
        if (value.kind != "") STRING.encodeWithTag(writer, 1, value.kind)
      }

      public override fun decode(reader: ProtoReader): ProducerCreateRequest {
        var kind = ""
        var paused = false
        var screenShare = false
        var description: SessionDescription? = null
        var msid = ""
        var appData: String? = null
        var mimeType: String? = null
        // Each known tag overwrites its local value, so the last occurrence wins. Unknown tags are
        // read and collected into the returned bytes rather than dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> kind = STRING.decode(reader)
            2 -> paused = BOOL.decode(reader)
            3 -> screenShare = BOOL.decode(reader)
            4 -> description = SessionDescription.ADAPTER.decode(reader)
            5 -> msid = STRING.decode(reader)
            6 -> appData = STRING.decode(reader)
            7 -> mimeType = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerCreateRequest(
          kind = kind,
          paused = paused,
          screenShare = screenShare,
          description = description,
          msid = msid,
          appData = appData,
          mimeType = mimeType,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps every scalar and string field as it is, redacts the nested description
      // through its own adapter, and clears the unknown bytes.
      public override fun redact(value: ProducerCreateRequest): ProducerCreateRequest =
          ProducerCreateRequest(
        kind = value.kind,
        paused = value.paused,
        screenShare = value.screenShare,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        msid = value.msid,
        appData = value.appData,
        mimeType = value.mimeType,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
