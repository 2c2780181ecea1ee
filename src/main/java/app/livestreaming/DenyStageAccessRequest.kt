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
 * An empty list is the default and is also what decoding yields when tag 1 never appears.
 */
class DenyStageAccessRequest(
  userIds: List<String> = emptyList(),
  unknownFields: g_2 = g_2.e,
) : k_2(ADAPTER, unknownFields) {
  val userIds: List<String> = b_2.a("user_ids", userIds)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DenyStageAccessRequest) return false
    // Unknown fields count, so matching user ids alone do not make two requests equal.
    if (b() != other.b()) return false
    if (userIds != other.userIds) return false
    return true
  }

  override fun hashCode(): Int {
    // c caches the hash code, 0 means not computed yet
    var result = c
    // A hash that works out to 0 is recomputed on each call, since 0 also means not computed.
    if (result == 0) {
      result = b().hashCode()
      result = result * 37 + userIds.hashCode()
      c = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists are omitted, so a default request prints as DenyStageAccessRequest{}.
    if (userIds.isNotEmpty()) result += """user_ids=${b_2.d(userIds)}"""
    return result.joinToString(prefix = "DenyStageAccessRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    private val ADAPTER: m_2<DenyStageAccessRequest> = object : m_2<DenyStageAccessRequest>(
      d_2.LENGTH_DELIMITED, 
      DenyStageAccessRequest::class, 
      "type.googleapis.com/socket.livestreaming.DenyStageAccessRequest", 
      z_2.PROTO_3, 
      null, 
      "socket/livestreaming.proto"
    ) {
      override fun c(reader: v_2): DenyStageAccessRequest {
        val userIds = mutableListOf<String>()
        val token = reader.e()
        while (true) {
          // Any tag but 1 goes to reader.n instead of ending the loop.
          when (val tag = reader.h()) {
            -1 -> break
            // Tag 1 holds one user id per occurrence
            1 -> userIds.add(m_2.J.c(reader))
            else -> reader.n(tag)
          }
        }
        return DenyStageAccessRequest(
          userIds = userIds,
          unknownFields = reader.f(token)
        )
      }

      override fun f(writer: w_2, value: DenyStageAccessRequest) {
        m_2.J.a().i(writer, 1, value.userIds)
        writer.a(value.b())
      }

      override fun g(writer: y_2, value: DenyStageAccessRequest) {
        // Reverse writer: unknown fields first, then the known fields
        writer.g(value.b())
        m_2.J.a().j(writer, 1, value.userIds)
      }

      override fun k(value: DenyStageAccessRequest): Int {
        var size = value.b().F()
        size += m_2.J.a().l(1, value.userIds)
        return size
      }
    }
  }
}
