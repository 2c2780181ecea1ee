/*
 * Carries one peer's id and stage type as a proto3 message with Wire, under tags 1 and 2 in the
 * companion ADAPTER. peerId follows proto3 defaults and is skipped when empty. stageType is
 * nullable, so it is written whenever it is set and stays null when tag 2 is absent. A stage
 * number that StageType does not know is kept as an unknown varint field instead of failing the
 * decode.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Stage status change of one peer. stageType is nullable: null means tag 2 never arrived.
 */
class PeerStatusUpdate(
  val peerId: String = "",
  val stageType: StageType? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PeerStatusUpdate, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerStatusUpdate) return false
    // Unknown fields take part in equality, including a stage number that StageType did not
    // recognize.
    if (unknownFields != other.unknownFields) return false
    if (peerId != other.peerId) return false
    if (stageType != other.stageType) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the base class, and 0 means not yet computed.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peerId.hashCode()
      result = result * 37 + (stageType?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """peerId=${sanitize(peerId)}"""
    if (stageType != null) result += """stageType=$stageType"""
    return result.joinToString(prefix = "PeerStatusUpdate{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<PeerStatusUpdate> = object : ProtoAdapter<PeerStatusUpdate>(
      FieldEncoding.LENGTH_DELIMITED,
      PeerStatusUpdate::class,
      "type.googleapis.com/socket.room.PeerStatusUpdate",
      Syntax.PROTO_3,
      null,
      "socket/room.proto"
    ) {
      override fun encodedSize(value: PeerStatusUpdate): Int {
        var size = value.unknownFields.size
        // Must skip what encode skips: an empty peerId costs nothing, and a null stageType adds 0
        // bytes through encodedSizeWithTag.
        if (value.peerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.peerId)
        size += StageType.ADAPTER.encodedSizeWithTag(2, value.stageType)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PeerStatusUpdate) {
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
        StageType.ADAPTER.encodeWithTag(writer, 2, value.stageType)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: PeerStatusUpdate) {
        // This writer builds from the end, so tag 2 goes in before tag 1 and the unknown fields go
        // first; the bytes come out in the forward layout.
        writer.writeBytes(value.unknownFields)
        StageType.ADAPTER.encodeWithTag(writer, 2, value.stageType)
        if (value.peerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.peerId)
      }

      override fun decode(reader: ProtoReader): PeerStatusUpdate {
        var peerId: String = ""
        var stageType: StageType? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peerId = ProtoAdapter.STRING.decode(reader)
            // An unrecognized enum number throws EnumConstantNotFoundException. Catching it stores
            // the number as a VARINT unknown field at tag 2 and leaves stageType null, so the
            // number is written back on re-encode.
            2 -> try {
              stageType = StageType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerStatusUpdate(
          peerId = peerId,
          stageType = stageType,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps peerId and stageType and drops only the unknown fields, including any kept
      // unrecognized stage number.
      override fun redact(value: PeerStatusUpdate): PeerStatusUpdate = PeerStatusUpdate(
        peerId = value.peerId,
        stageType = value.stageType,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
