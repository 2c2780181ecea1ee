/*
 * Models an immutable proto3 message holding a nested Peer, a room id, an optional organization, a
 * hive flag, preset bytes and a timestamp, plus a repeated Capability list, with the Wire
 * ProtoAdapter that sizes, writes, reads and redacts it. Decode gathers fields into locals tag by
 * tag and builds one instance at the end, keeping unrecognized data in unknownFields so that
 * encoding writes it back out. encodedSize must count exactly the bytes that both encode methods
 * produce. The nested peer is handed to Peer.ADAPTER at every step.
 */
package socket.room

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class JoinRoomRequest(
    val peer: socket.room.Peer? = null,
    val room_uuid: String = "",
    val organizationId: String? = null,
    val useHive: Boolean? = null,
    val preset: ByteString? = null,
  capabilities: List<socket.room.Capability> = emptyList(),
  val timestamp: Long? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRoomRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The constructor parameter is not a property; the exposed list is the result of
   * immutableCopyOf, and that list is the one equals, hashCode and the adapter use.
   */
  val capabilities: List<socket.room.Capability> =
      immutableCopyOf("capabilities", capabilities)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is JoinRoomRequest) return false
    // Unknown fields are compared first, so a decoded message with extra unrecognized tags differs
    // from one built with the same known fields.
    if (unknownFields != other.unknownFields) return false
    if (peer != other.peer) return false
    if (room_uuid != other.room_uuid) return false
    if (organizationId != other.organizationId) return false
    if (useHive != other.useHive) return false
    if (preset != other.preset) return false
    if (capabilities != other.capabilities) return false
    if (timestamp != other.timestamp) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the hash, with 0 meaning not yet computed; a hash that really is 0 is
    // just recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (peer?.hashCode() ?: 0)
      result = result * 37 + room_uuid.hashCode()
      result = result * 37 + (organizationId?.hashCode() ?: 0)
      result = result * 37 + (useHive?.hashCode() ?: 0)
      result = result * 37 + (preset?.hashCode() ?: 0)
      result = result * 37 + capabilities.hashCode()
      result = result * 37 + (timestamp?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    // room_uuid is printed even when empty, while null fields and an empty capabilities list are
    // left out.
    result += """room_uuid=${sanitize(room_uuid)}"""
    if (organizationId != null) result += """organization_id=${sanitize(organizationId)}"""
    if (useHive != null) result += """use_hive=$useHive"""
    if (preset != null) result += """preset=$preset"""
    if (capabilities.isNotEmpty()) result += """capabilities=$capabilities"""
    if (timestamp != null) result += """timestamp=$timestamp"""
    return result.joinToString(prefix = "JoinRoomRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<JoinRoomRequest> = object : ProtoAdapter<JoinRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      JoinRoomRequest::class, 
      "type.googleapis.com/socket.room.JoinRoomRequest", 
      PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      override fun encodedSize(`value`: JoinRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.peer != null) size += socket.room.Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        // room_uuid is skipped at its empty default; a 36-character ASCII id costs 1 key byte, 1
        // length byte and 36 data bytes, 38 in total.
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.room_uuid)
        // No null check is needed here because encodedSizeWithTag counts 0 bytes for null, and
        // encodeWithTag writes nothing for it in the methods below.
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.organizationId)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.useHive)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(6, value.preset)
        size += socket.room.Capability.ADAPTER.asRepeated().encodedSizeWithTag(7, value.capabilities)
        size += ProtoAdapter.INT64.encodedSizeWithTag(8, value.timestamp)
        return size
      }

      // Known fields go out in ascending number order and unknown fields last; no known field uses
      // number 2.
      override fun encode(writer: ProtoWriter, `value`: JoinRoomRequest) {
        if (value.peer != null) socket.room.Peer.ADAPTER.encodeWithTag(writer, 1,
            value.peer)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organizationId)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.useHive)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        socket.room.Capability.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        ProtoAdapter.INT64.encodeWithTag(writer, 8, value.timestamp)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the steps run opposite to the forward
      // encode and yield the same bytes.
      override fun encode(writer: ReverseProtoWriter, `value`: JoinRoomRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.INT64.encodeWithTag(writer, 8, value.timestamp)
        socket.room.Capability.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.useHive)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organizationId)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.peer != null) socket.room.Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      override fun decode(reader: ProtoReader): JoinRoomRequest {
        var peer: socket.room.Peer? = null
        var room_uuid: String = ""
        var organizationId: String? = null
        var useHive: Boolean? = null
        var preset: ByteString? = null
        val capabilities = mutableListOf<socket.room.Capability>()
        var timestamp: Long? = null
        // The block runs once per tag on the wire; a repeated singular tag keeps the later value,
        // absent fields keep the defaults above, and forEachTag returns the unknown bytes it
        // collected.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> peer = socket.room.Peer.ADAPTER.decode(reader)
            3 -> room_uuid = ProtoAdapter.STRING.decode(reader)
            4 -> organizationId = ProtoAdapter.STRING.decode(reader)
            5 -> useHive = ProtoAdapter.BOOL.decode(reader)
            6 -> preset = ProtoAdapter.BYTES.decode(reader)
            // A Capability number with no constant is kept as an unknown varint under tag 7 rather
            // than failing the decode, so it is absent from the list but re-encoded later.
            7 -> try {
              socket.room.Capability.ADAPTER.tryDecode(reader, capabilities)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Unrecognized enum values are preserved as unknown fields.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            8 -> timestamp = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return JoinRoomRequest(
          peer = peer,
          room_uuid = room_uuid,
          organizationId = organizationId,
          useHive = useHive,
          preset = preset,
          capabilities = capabilities,
          timestamp = timestamp,
          unknownFields = unknownFields
        )
      }

      // Only the nested peer is redacted; the other known fields are copied unchanged and unknown
      // fields are dropped.
      override fun redact(value: JoinRoomRequest): JoinRoomRequest = JoinRoomRequest(
        peer = value.peer?.let(socket.room.Peer.ADAPTER::redact),
        room_uuid = value.room_uuid,
        organizationId = value.organizationId,
        useHive = value.useHive,
        preset = value.preset,
        capabilities = value.capabilities,
        timestamp = value.timestamp,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
