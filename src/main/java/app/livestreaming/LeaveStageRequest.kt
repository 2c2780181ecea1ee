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
 * Decoding yields an empty list, equal to the default, when tag 1 never appears.
 */
class LeaveStageRequest(
  userIds: List<String> = emptyList(),
  unknownFields: g_2 = g_2.e,
) : k_2(ADAPTER, unknownFields) {
  val userIds: List<String> = b_2.a("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveStageRequest) return false
    // Equality also needs equal unknown fields, not only equal user ids.
    if (b() != other.b()) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // c caches the hash code, 0 means not computed yet
    var result = c
    // Because 0 also means unset, a hash that computes to 0 is recomputed on every call.
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + userIds.hashCode()
      c = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Left out when empty, so a default request prints LeaveStageRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${b_2.d(userIds)}"""
    return result.joinToString(prefix = "LeaveStageRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: m_2<LeaveStageRequest> = object : m_2<LeaveStageRequest>(
      d_2.LENGTH_DELIMITED, 
      LeaveStageRequest::class, 
      "type.googleapis.com/socket.livestreaming.LeaveStageRequest", 
      z_2.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun c(reader: v_2): LeaveStageRequest {
        val userIds = mutableListOf<String>()
        val token = reader.e()
        while (true) {
          // Any tag but 1 is passed to reader.n rather than ending the loop; -1 alone stops it.
          when (val tag = reader.h()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(m_2.J.c(reader))
            else -> reader.n(tag)
          }
        }
        return LeaveStageRequest(
          userIds = userIds,
          unknownFields = reader.f(token)
        )
      }

      override fun f(writer: w_2, value: LeaveStageRequest) {
        m_2.J.a().i(writer, 1, value.userIds)
        writer.a(value.b())
      }

      override fun g(writer: y_2, value: LeaveStageRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.g(value.b())
        m_2.J.a().j(writer, 1, value.userIds)
      }

      override fun k(value: LeaveStageRequest): Int {
        var size = value.b().F()
        size += m_2.J.a().l(1, value.userIds)
        return size
      }
    }
  }
}
