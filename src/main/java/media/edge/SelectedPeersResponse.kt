/*
 * Holds two ordered lists of peer id strings, audio_peers under tag 1 and compulsory_peers under
 * tag 2, as one immutable proto3 message serialized by the companion ADAPTER. Each string goes out
 * as its own tagged record. Decode therefore gathers the ids one record at a time into the list
 * that matches the tag, keeping their order and any duplicates. Empty lists add nothing to the
 * encoding or to the text form. Unrecognised tags travel in unknownFields, and both equality and
 * hashing include them.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class SelectedPeersResponse(
  audio_peers: List<String> = emptyList(),
  compulsory_peers: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SelectedPeersResponse, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * Both lists are stored as immutable copies, so changes made later to the lists that were passed
   * in don't reach the message.
   */
  public val audio_peers: List<String> = immutableCopyOf("audio_peers", audio_peers)

  public val compulsory_peers: List<String> = immutableCopyOf("compulsory_peers", compulsory_peers)

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SelectedPeersResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (audio_peers != other.audio_peers) return false
    if (compulsory_peers != other.compulsory_peers) return false
    return true
  }

  /**
   * Zero in the cache stands for "not computed". The two lists are hashed in a fixed order, so
   * swapping their contents changes the result.
   */
  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + audio_peers.hashCode()
      result = result * 37 + compulsory_peers.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // sanitize escapes separator characters in each id. A list is printed only when it has at
    // least one element.
    if (audio_peers.isNotEmpty()) result += """audio_peers=${sanitize(audio_peers)}"""
    if (compulsory_peers.isNotEmpty()) result += """compulsory_peers=${sanitize(compulsory_peers)}"""
    return result.joinToString(prefix = "SelectedPeersResponse{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SelectedPeersResponse> = object :
        ProtoAdapter<SelectedPeersResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      SelectedPeersResponse::class,
      "type.googleapis.com/media.edge.SelectedPeersResponse",
      Syntax.PROTO_3,
      null,
      "media/client_edge.proto"
    ) {
      public override fun encodedSize(`value`: SelectedPeersResponse): Int {
        var size = value.unknownFields.size
        // Strings are not packed, so every id pays for its own tag byte, length prefix and data.
        // For example, ["ab", "c"] under tag 1 takes 4 + 3 = 7 bytes.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.audio_peers)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.compulsory_peers)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SelectedPeersResponse): Unit {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.audio_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.compulsory_peers)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`:
          SelectedPeersResponse): Unit {
        // The unknown fields go in first and the tags run from high to low, which reverses the
        // forward encode so the finished bytes come out the same.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.compulsory_peers)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.audio_peers)
      }

      public override fun decode(reader: ProtoReader): SelectedPeersResponse {
        val audio_peers = mutableListOf<String>()
        val compulsory_peers = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          // Records with tag 1 and tag 2 may be interleaved on the wire. Each id still lands in
          // its own list in the order it arrived.
          1 -> audio_peers.add(ProtoAdapter.STRING.decode(reader))
          2 -> compulsory_peers.add(ProtoAdapter.STRING.decode(reader))
          else -> reader.readUnknownField(tag)
        }
        }
        return SelectedPeersResponse(
          audio_peers = audio_peers,
          compulsory_peers = compulsory_peers,
          unknownFields = unknownFields
        )
      }

      // Redaction returns both lists unchanged and drops only the unknown field bytes.
      override fun redact(value: SelectedPeersResponse): SelectedPeersResponse = SelectedPeersResponse(
        audio_peers = value.audio_peers,
        compulsory_peers = value.compulsory_peers,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
