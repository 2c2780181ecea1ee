/*
 * Defines a proto3 request message holding a consuming flag, an optional force_tcp flag and an
 * optional nested SessionDescription, and converts it to and from protobuf bytes through the
 * companion ADAPTER. Instances are immutable. Decoding fills local defaults, overwrites them as
 * tags arrive, and builds one object at the end. Encoding writes fields by tag and then the
 * unknown fields kept from decoding. encodedSize must match the bytes encode writes, because Wire
 * uses it for the length prefix when this message is nested in another.
 */
package media2

import com.squareup.wire.internal.sanitize
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3

/**
 * consuming is a plain Boolean that defaults to false. force_tcp and description are nullable, so
 * a missing force_tcp stays distinct from false.
 */
class CreateTransportRequest(
  val consuming: Boolean = false,
  val force_tcp: Boolean? = null,
  val description: SessionDescription? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CreateTransportRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so a changed copy is made by calling the constructor with new values.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateTransportRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (consuming != other.consuming) return false
    if (force_tcp != other.force_tcp) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose real hash is 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode() 
      // Boolean hashes are 1231 for true and 1237 for false. So consuming=true multiplies the
      // running value by 37 and adds 1231.
      result = result * 37 + consuming.hashCode() 
      result = result * 37 + (force_tcp?.hashCode() ?: 0) 
      result = result * 37 + (description?.hashCode() ?: 0) 
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "consuming=$consuming"
    // Null optional fields are left out of the text, but consuming is always shown.
    if (force_tcp != null) result += "force_tcp=$force_tcp"
    if (description != null) result += "description=$description"
    return result.joinToString(prefix = "CreateTransportRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<CreateTransportRequest> = object : ProtoAdapter<CreateTransportRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      CreateTransportRequest::class,
      "type.googleapis.com/media.CreateTransportRequest",
      PROTO_3,
      null,
      "media/common.proto"
    ) {
      // For consuming=true, force_tcp=false, no description and no unknown fields, the size is 2 +
      // 2 = 4, with one key byte and one value byte per flag. A null force_tcp counts 0, but false
      // still counts, because presence decides and not the value.
      override fun encodedSize(value: CreateTransportRequest): Int = value.unknownFields.size + (if (value.consuming) BOOL.encodedSizeWithTag(1, value.consuming) else 0) + BOOL.encodedSizeWithTag(2, value.force_tcp) + (if (value.description != null) SessionDescription.ADAPTER.encodedSizeWithTag(3, value.description) else 0)

      override fun encode(writer: ProtoWriter, value: CreateTransportRequest) {
        // A false consuming flag is the proto3 default and is left out.
        if (value.consuming) BOOL.encodeWithTag(writer, 1, value.consuming)
        // This writes force_tcp whenever it is non-null, so false goes on the wire. encodeWithTag
        // skips only null.
        BOOL.encodeWithTag(writer, 2, value.force_tcp)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
        // Unknown fields come last, so bytes this class cannot read still survive a decode and
        // encode round trip.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: CreateTransportRequest) {
        // The reverse writer prepends. Writing unknown fields first and tags in descending order
        // gives the same final byte order as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.description != null) SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.description)
        BOOL.encodeWithTag(writer, 2, value.force_tcp)
        if (value.consuming) BOOL.encodeWithTag(writer, 1, value.consuming)
      }

      override fun decode(reader: ProtoReader): CreateTransportRequest {
        var consuming: Boolean = false
        var force_tcp: Boolean? = null
        var description: SessionDescription? = null
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // nextTag returns -1 at the end of this message's bytes, which ends the loop.
          if (tag == -1) break
          when (tag) {
            // A tag seen twice overwrites the earlier value, so the last one read wins.
            1 -> consuming = BOOL.decode(reader)
            2 -> force_tcp = BOOL.decode(reader)
            3 -> description = SessionDescription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // This must pair with the token from beginMessage after every field has been read. It
        // returns the bytes collected by readUnknownField.
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return CreateTransportRequest(
          consuming = consuming,
          force_tcp = force_tcp,
          description = description,
          unknownFields = unknownFields
        )
      }

      // The flags are copied unchanged, the nested description is redacted through its own
      // adapter, and unknown fields are dropped because their contents cannot be judged.
      override fun redact(value: CreateTransportRequest): CreateTransportRequest = CreateTransportRequest(
        consuming = value.consuming,
        force_tcp = value.force_tcp,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
