/*
 * Defines a small proto3 message made of an optional direction string and a uri string, with a
 * companion ADAPTER that handles its wire form. direction is nullable and is written whenever set,
 * even when empty. uri uses "" as its default and is written only when non-empty. Unknown tags met
 * while decoding are kept and written back after the known fields on encode.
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
 * direction keeps null distinct from "", while uri treats "" as absent.
 */
class HeaderExtension(
  val direction: String? = null,
  val uri: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<HeaderExtension, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists; a changed copy needs a new constructor call.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HeaderExtension) return false
    if (unknownFields != other.unknownFields) return false
    if (direction != other.direction) return false
    if (uri != other.uri) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is computed on first use and stored in the inherited field. An actual hash of 0
    // just means recomputing each time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode() 
      result = result * 37 + (direction?.hashCode() ?: 0) 
      result = result * 37 + uri.hashCode() 
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // direction is omitted from the text when null. Both strings pass through sanitize before
    // being joined.
    if (direction != null) result += "direction=${sanitize(direction)}"
    result += "uri=${sanitize(uri)}"
    return result.joinToString(prefix = "HeaderExtension{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<HeaderExtension> = object : ProtoAdapter<HeaderExtension>(
      FieldEncoding.LENGTH_DELIMITED,
      HeaderExtension::class,
      "type.googleapis.com/media.HeaderExtension",
      PROTO_3,
      null,
      "media/common.proto"
    ) {
      // For direction=null and uri "abc" with no unknown fields, the size is 0 + (1 key + 1 length
      // + 3) = 5. A direction of "" still costs 2 bytes.
      override fun encodedSize(value: HeaderExtension): Int = value.unknownFields.size + STRING.encodedSizeWithTag(1, value.direction) + (if (value.uri != "") STRING.encodedSizeWithTag(2, value.uri) else 0)

      override fun encode(writer: ProtoWriter, value: HeaderExtension) {
        // A null direction writes nothing, while an empty one is written.
        STRING.encodeWithTag(writer, 1, value.direction)
        // An empty uri is the proto3 default and is left out.
        if (value.uri != "") STRING.encodeWithTag(writer, 2, value.uri)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: HeaderExtension) {
        // Because the writer prepends, the unknown fields and the descending tags come out in the
        // same order as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.uri != "") STRING.encodeWithTag(writer, 2, value.uri)
        STRING.encodeWithTag(writer, 1, value.direction)
      }

      override fun decode(reader: ProtoReader): HeaderExtension {
        var direction: String? = null
        var uri: String = ""
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          // The loop stops when nextTag reports -1 at this message's end.
          if (tag == -1) break
          when (tag) {
            // A later tag 1 or 2 replaces any earlier value.
            1 -> direction = STRING.decode(reader)
            2 -> uri = STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // This closes the read opened by beginMessage and returns the bytes stored by
        // readUnknownField.
        val unknownFields = reader.endMessageAndGetUnknownFields(token)
        return HeaderExtension(
          direction = direction,
          uri = uri,
          unknownFields = unknownFields
        )
      }

      // Both strings are copied unchanged; only the unknown fields are dropped.
      override fun redact(value: HeaderExtension): HeaderExtension = HeaderExtension(
        direction = value.direction,
        uri = value.uri,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
