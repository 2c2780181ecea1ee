package media.edge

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
 * pause is not written when false, so after decoding, false cannot tell "not sent" apart from an
 * explicit false. The same holds for an empty producerId.
 */
class ProducerToggleRequest(
    val producerId: String = "",
    val pause: Boolean = false,
    unknownFields: g_2 = g_2.e
) : k_2<ProducerToggleRequest, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerToggleRequest) return false
        // b() results are compared along with both fields.
        return b() == other.b()
                && producerId == other.producerId
                && pause == other.pause
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.c
        if (result == 0) {
            result = b().hashCode()
            // For example, with b().hashCode() at 0, an empty producerId and pause true: 0 * 37 +
            // 0 = 0, then 0 * 37 + 1231 = 1231.
            result = result * 37 + producerId.hashCode()
            result = result * 37 + pause.hashCode()
            super.c = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "producer_id=${b_2.c(producerId)}"
        result += "pause=$pause"
        return result.joinToString(prefix = "ProducerToggleRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: m_2<ProducerToggleRequest> = object :
            m_2<ProducerToggleRequest>(
                d_2.LENGTH_DELIMITED,
                ProducerToggleRequest::class,
                "type.googleapis.com/media.edge.ProducerToggleRequest",
                z_2.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // Each field must be counted under the same condition that f and g write it.
            override fun k(value: ProducerToggleRequest): Int {
                var size = value.b().F()
                if (value.producerId != "") size += m_2.J.l(1, value.producerId)
                if (value.pause) size += m_2.j.l(2, value.pause)
                return size
            }

            // Proto3 fields holding their default value are not written.
            override fun f(writer: w_2, value: ProducerToggleRequest) {
                if (value.producerId != "") m_2.J.i(writer, 1, value.producerId)
                if (value.pause) m_2.j.i(writer, 2, value.pause)
                writer.a(value.b())
            }

            // This mirrors f: b() goes first, then tag 2 before tag 1.
            override fun g(writer: y_2, value: ProducerToggleRequest) {
                writer.g(value.b())
                if (value.pause) m_2.j.j(writer, 2, value.pause)
                if (value.producerId != "") m_2.J.j(writer, 1, value.producerId)
            }

            // Both fields start at their defaults, and a repeated tag overwrites the earlier
            // value.
            override fun c(reader: v_2): ProducerToggleRequest {
                var producerId: String = ""
                var pause: Boolean = false
                val token = reader.e()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.h()
                    if (tag == -1) break
                    when (tag) {
                        1 -> producerId = m_2.J.c(reader)
                        2 -> pause = m_2.j.c(reader)
                        else -> reader.n(tag)
                    }
                }
                val unknownFields = reader.f(token)
                return ProducerToggleRequest(
                    producerId = producerId,
                    pause = pause,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
