/*
 * Holds a protobuf message whose one field maps string producer ids to ConsumerInfo values,
 * together with the Wire adapter that sizes, writes, reads and redacts it. The decoder fills the
 * map one entry at a time and keeps unrecognised tags as unknownFields. Both encoders write those
 * unknown fields back out, and equals and hashCode compare them too. redact keeps the map and
 * drops only the unknown fields.
 */
package media2

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import okio.ByteString

/**
 * Maps producer ids to their consumers.
 */
class ProducerIdToConsumerMap(
  map: Map<String, ConsumerInfo> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ProducerIdToConsumerMap, Nothing>(ADAPTER, unknownFields) {
  /**
   * Map of producer id to the respective consumer's metadata
   */
  val map: Map<String, ConsumerInfo> = immutableCopyOf("map", map)

  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerIdToConsumerMap) return false
    if (unknownFields != other.unknownFields) return false
    if (map != other.map) return false
    return true
  }

  /**
   * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
   * message whose hash really is 0 recomputes it on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + map.hashCode()
    hashCode = result
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (map.isNotEmpty()) result += """map=$map"""
    return result.joinToString(prefix = "ProducerIdToConsumerMap{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ProducerIdToConsumerMap> = object : ProtoAdapter<ProducerIdToConsumerMap>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerIdToConsumerMap::class, 
      "type.googleapis.com/media.ProducerIdToConsumerMap", 
      Syntax.PROTO_3, 
      null, 
      "media/common.proto"
    ) {
      // Built on first use, so ConsumerInfo.ADAPTER is read only once a map is sized, written or
      // read, not while this companion object initialises.
      private val mapAdapter by lazy { 
        ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ConsumerInfo.ADAPTER) 
      }

      override fun encodedSize(value: ProducerIdToConsumerMap): Int {
        var result = value.unknownFields.size
        result += mapAdapter.encodedSizeWithTag(1, value.map)
        return result
      }

      override fun encode(writer: ProtoWriter, value: ProducerIdToConsumerMap) {
        mapAdapter.encodeWithTag(writer, 1, value.map)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end backwards, so the unknown fields are
      // written first to land after field 1, matching the forward encoder's byte order.
      override fun encode(writer: ReverseProtoWriter, value: ProducerIdToConsumerMap) {
        writer.writeBytes(value.unknownFields)
        mapAdapter.encodeWithTag(writer, 1, value.map)
      }

      override fun decode(reader: ProtoReader): ProducerIdToConsumerMap {
        val map = mutableMapOf<String, ConsumerInfo>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each map entry arrives as its own tag-1 record, so decode yields one entry per
            // record and putAll gathers them; a repeated key keeps the value read last.
            1 -> map.putAll(mapAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerIdToConsumerMap(
          map = map,
          unknownFields = unknownFields
        )
      }

      override fun redact(value: ProducerIdToConsumerMap): ProducerIdToConsumerMap = ProducerIdToConsumerMap(
        map = value.map,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
