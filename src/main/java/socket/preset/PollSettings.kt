/*
 * Carries three optional poll permissions as a proto3 message with Wire. The class holds the
 * values and the unknown fields, and the companion ADAPTER sizes, writes, reads and redacts them.
 * Each permission is a nullable Boolean, so a null is left off the wire while an explicit false is
 * still written. Tags 1, 2 and 3 stand for canCreate, canVote and canView in every adapter method,
 * so encodedSize and both encode overrides must change together.
 */
package socket.preset

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Poll permissions patch. Null leaves a permission unchanged; an explicit false is sent.
 */
class PollSettings(
  val canCreate: Boolean? = null,
  val canVote: Boolean? = null,
  val canView: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PollSettings, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists, so any call to newBuilder throws; a changed copy is made by calling the
   * constructor.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PollSettings) return false
    // Unknown fields take part in equality, so two settings decoded from bytes with different
    // extra tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (canCreate != other.canCreate) return false
    if (canVote != other.canVote) return false
    if (canView != other.canView) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class and 0 means not yet computed, so a value whose hash
    // really is 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (canCreate?.hashCode() ?: 0)
      result = result * 37 + (canVote?.hashCode() ?: 0)
      result = result * 37 + (canView?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (canCreate != null) result += """canCreate=$canCreate"""
    if (canVote != null) result += """canVote=$canVote"""
    if (canView != null) result += """canView=$canView"""
    return result.joinToString(prefix = "PollSettings{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PollSettings> = object : ProtoAdapter<PollSettings>(
      FieldEncoding.LENGTH_DELIMITED,
      PollSettings::class,
      "type.googleapis.com/socket.preset.PollSettings",
      Syntax.PROTO_3,
      null,
      "socket/preset.proto"
    ) {
      // Must skip exactly what encode skips; a null permission adds 0 bytes, and a set one adds 2
      // bytes, one for the tag and one for the value.
      override fun encodedSize(value: PollSettings): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.canCreate)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.canVote)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.canView)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PollSettings) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canCreate)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canVote)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canView)
        writer.writeBytes(value.unknownFields)
      }

      // This writer builds the output from its end, so fields go in from tag 3 down with the
      // unknown fields first; the bytes then read tags 1, 2, 3 followed by unknown fields, as in
      // the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PollSettings) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.canView)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.canVote)
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.canCreate)
      }

      override fun decode(reader: ProtoReader): PollSettings {
        var canCreate: Boolean? = null
        var canVote: Boolean? = null
        var canView: Boolean? = null
        // A tag outside 1 to 3 is kept by readUnknownField and returned as unknownFields, so it
        // survives a decode and re-encode; a repeated tag keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> canCreate = ProtoAdapter.BOOL.decode(reader)
            2 -> canVote = ProtoAdapter.BOOL.decode(reader)
            3 -> canView = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PollSettings(
          canCreate = canCreate,
          canVote = canVote,
          canView = canView,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps all three permissions and drops only the unknown fields.
      override fun redact(value: PollSettings): PollSettings = PollSettings(
        canCreate = value.canCreate,
        canVote = value.canVote,
        canView = value.canView,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
