/*
 * Models a proto3 response that holds a repeated list of StageRequest messages and converts it to
 * and from protobuf bytes. Decoding hands each tag-1 entry to StageRequest.ADAPTER and collects
 * the results in wire order. Fields with other tags are kept as raw bytes, which the encoders
 * write back after the list. Equality, the cached hash and encodedSize cover both the list and
 * those bytes. Redaction goes element by element through the nested adapter. There is no builder,
 * so instances come only from the constructor.
 */
package app.livestreaming

import com.squareup.wire.internal.redactElements
import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf

class GetStageRequestsResponse(
  stageRequests: List<StageRequest> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStageRequestsResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so a changed response must be made by calling the constructor again.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  /**
   * The list is copied into an immutable one, so changes the caller later makes to its own list
   * are not seen here.
   */
  val stageRequests: List<StageRequest> = immutableCopyOf("stage_requests", stageRequests)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStageRequestsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (stageRequests != other.stageRequests) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode caches the hash code, 0 means not computed yet
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Both the unknown bytes and the list feed the hash. A computed value of exactly 0 is not
      // cached, so it is recomputed on each call but stays correct.
      result = result * 37 + stageRequests.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Elements are printed with their own toString and are not passed through sanitize. An empty
    // list gives GetStageRequestsResponse{}.
    if (stageRequests.isNotEmpty()) result += """stage_requests=$stageRequests"""
    return result.joinToString(prefix = "GetStageRequestsResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    /**
     * Unlike the request adapters, this one is public, so other code can encode or decode this
     * response directly.
     */
    val ADAPTER: ProtoAdapter<GetStageRequestsResponse> = object : ProtoAdapter<GetStageRequestsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetStageRequestsResponse::class, 
      "type.googleapis.com/socket.livestreaming.GetStageRequestsResponse", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun decode(reader: ProtoReader): GetStageRequestsResponse {
        val stageRequests = mutableListOf<StageRequest>()
        val token = reader.beginMessage()
        while (true) {
          // Each tag-1 occurrence appends, keeping wire order; any other tag goes to readUnknownField
          // instead of ending the loop.
          when (val tag = reader.nextTag()) {
            -1 -> break
            // Tag 1 holds one stage request per occurrence
            1 -> stageRequests.add(StageRequest.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // The unknown bytes are read only once the loop has reached -1, because readUnknownField
        // keeps adding to the buffer tied to this token.
        return GetStageRequestsResponse(
          stageRequests = stageRequests,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      override fun encode(writer: ProtoWriter, value: GetStageRequestsResponse) {
        StageRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.stageRequests)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: GetStageRequestsResponse) {
        // Reverse writer: unknown fields first, then the known fields
        writer.writeBytes(value.unknownFields)
        // Because the reverse writer fills back to front, writing the unknown bytes first leaves
        // them after the list in the final output, the same as the forward encode.
        StageRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.stageRequests)
      }

      override fun encodedSize(value: GetStageRequestsResponse): Int {
        var size = value.unknownFields.size
        // Each element costs one key byte, plus its length prefix, plus its own encoded size as
        // reported by StageRequest.ADAPTER.
        size += StageRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.stageRequests)
        return size
      }

      // Each element is replaced by StageRequest.ADAPTER's redacted copy, and the unknown fields
      // are dropped.
      override fun redact(value: GetStageRequestsResponse): GetStageRequestsResponse = GetStageRequestsResponse(
        stageRequests = value.stageRequests.redactElements(StageRequest.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
