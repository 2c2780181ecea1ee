package app.livestreaming

import gf.g_2
import value.d_2
import value.k_2
import value.m_2
import value.v_2
import value.w_2
import value.y_2
import value.z_2
import app.lists.b_2

/**
 * Decoding with no tag 1 gives an empty list, the same as the default.
 */
class GetStageRequestsResponse(
  stageRequests: List<StageRequest> = emptyList(),
  unknownFields: g_2 = g_2.e,
) : k_2(ADAPTER, unknownFields) {
  val stageRequests: List<StageRequest> = b_2.a("stage_requests", stageRequests)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStageRequestsResponse) return false
    // Unknown fields are compared too, so matching stage requests alone are not enough for
    // equality.
    if (b() != other.b()) return false
    if (stageRequests != other.stageRequests) return false
    return true
  }

  override fun hashCode(): Int {
    // c caches the hash code, 0 means not computed yet
    var result = c
    // A hash that comes out as 0 is recomputed on each call, because 0 also marks it unset.
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + stageRequests.hashCode()
      c = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Omitted when empty, so a default response prints GetStageRequestsResponse{}.
    if (stageRequests.isNotEmpty()) result += """stage_requests=$stageRequests"""
    return result.joinToString(prefix = "GetStageRequestsResponse{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: m_2<GetStageRequestsResponse> = object : m_2<GetStageRequestsResponse>(
      d_2.LENGTH_DELIMITED, 
      GetStageRequestsResponse::class, 
      "type.googleapis.com/socket.livestreaming.GetStageRequestsResponse", 
      z_2.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun c(reader: v_2): GetStageRequestsResponse {
        val stageRequests = mutableListOf<StageRequest>()
        val token = reader.e()
        while (true) {
          // Each tag-1 occurrence appends, keeping wire order; any other tag goes to reader.n
          // instead of ending the loop.
          when (val tag = reader.h()) {
            -1 -> break
            // Tag 1 holds one stage request per occurrence
            1 -> stageRequests.add(StageRequest.ADAPTER.c(reader))
            else -> reader.n(tag)
          }
        }
        return GetStageRequestsResponse(
          stageRequests = stageRequests,
          unknownFields = reader.f(token)
        )
      }

      override fun f(writer: w_2, value: GetStageRequestsResponse) {
        StageRequest.ADAPTER.a().i(writer, 1, value.stageRequests)
        writer.a(value.b())
      }

      override fun g(writer: y_2, value: GetStageRequestsResponse) {
        // Reverse writer: unknown fields first, then the known fields
        writer.g(value.b())
        StageRequest.ADAPTER.a().j(writer, 1, value.stageRequests)
      }

      override fun k(value: GetStageRequestsResponse): Int {
        var size = value.b().F()
        size += StageRequest.ADAPTER.a().l(1, value.stageRequests)
        return size
      }
    }
  }
}
