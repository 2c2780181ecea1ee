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
 * Default is an empty list, which is also what decoding returns when tag 1 is absent.
 */
class GrantStageAccessRequest(
  userIds: List<String> = emptyList(),
  unknownFields: g_2 = g_2.e,
) : k_2(ADAPTER, unknownFields) {
  val userIds: List<String> = b_2.a("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GrantStageAccessRequest) return false
    // Unknown fields take part in equality, not just user ids.
    if (b() != other.b()) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // c caches the hash code, 0 means not computed yet
    var result = c
    // A computed hash of 0 is never kept, because 0 also means unset, so it is recomputed each
    // time.
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + userIds.hashCode()
      c = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Skipped when empty, so a default request prints GrantStageAccessRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${b_2.d(userIds)}"""
    return result.joinToString(prefix = "GrantStageAccessRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: m_2<GrantStageAccessRequest> = object : m_2<GrantStageAccessRequest>(
      d_2.LENGTH_DELIMITED, 
      GrantStageAccessRequest::class, 
      "type.googleapis.com/socket.livestreaming.GrantStageAccessRequest", 
      z_2.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun c(reader: v_2): GrantStageAccessRequest {
        val userIds = mutableListOf<String>()
        val token = reader.e()
        while (true) {
          when (val tag = reader.h()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(m_2.J.c(reader))
            else -> reader.n(tag)
          }
        }
        return GrantStageAccessRequest(
          userIds = userIds,
          unknownFields = reader.f(token)
        )
      }

      override fun f(writer: w_2, value: GrantStageAccessRequest) {
        m_2.J.a().i(writer, 1, value.userIds)
        writer.a(value.b())
      }

      // Writing unknown fields first in reverse leaves them after tag 1 in the output, matching f.
      override fun g(writer: y_2, value: GrantStageAccessRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.g(value.b())
        m_2.J.a().j(writer, 1, value.userIds)
      }

      override fun k(value: GrantStageAccessRequest): Int {
        var size = value.b().F()
        size += m_2.J.a().l(1, value.userIds)
        return size
      }
    }
  }
}
