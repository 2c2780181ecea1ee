package media.edge

import gf.g_2
import media2.SessionDescription
import value.d_2
import value.k_2
import value.m_2
import value.v_2
import value.w_2
import value.y_2
import value.z_2
import app.lists.b_2

/**
 * Field numbers are 1, 2 and 4. A tag 3 has no case in c, so it goes through the else branch like
 * any other unrecognised tag.
 */
class ProducerCreateResponse(
    val status: Boolean = false,
    val producerId: String = "",
    val description: SessionDescription? = null,
    unknownFields: g_2 = g_2.e
) : k_2<ProducerCreateResponse, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProducerCreateResponse) return false
        // Two messages with the same status, producerId and description but different b() results
        // are not equal.
        return b() == other.b()
                && status == other.status
                && producerId == other.producerId
                && description == other.description
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.c
        if (result == 0) {
            // For example, with b().hashCode() at 0, status false (Boolean hash 1237), an empty
            // producerId and a null description: 0 * 37 + 1237 = 1237, then 1237 * 37 + 0 = 45769,
            // then 45769 * 37 + 0 = 1693453. Int overflow wraps silently. A hash that really is 0
            // is recomputed on every call.
            result = b().hashCode()
            result = result * 37 + status.hashCode()
            result = result * 37 + producerId.hashCode()
            result = result * 37 + if (description != null) description.hashCode() else 0
            super.c = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "status=$status"
        result += "producer_id=${b_2.c(producerId)}"
        // description appears only when non-null, while status and producer_id always appear.
        if (description != null) result += "description=$description"
        return result.joinToString(prefix = "ProducerCreateResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: m_2<ProducerCreateResponse> = object :
            m_2<ProducerCreateResponse>(
                d_2.LENGTH_DELIMITED,
                ProducerCreateResponse::class,
                "type.googleapis.com/media.edge.ProducerCreateResponse",
                z_2.PROTO_3,
                null,
                "media/client_edge.proto"
            ) {
            // Each field must be counted under exactly the condition that f and g write it, or the
            // size will not match the encoded bytes.
            override fun k(value: ProducerCreateResponse): Int {
                var size = value.b().F()
                if (value.status) size += m_2.j.l(1, value.status)
                if (value.producerId != "") size += m_2.J.l(2, value.producerId)
                if (value.description != null) size += SessionDescription.ADAPTER.l(4, value.description)
                return size
            }

            // Proto3 fields holding their default value are not written.
            override fun f(writer: w_2, value: ProducerCreateResponse) {
                if (value.status) m_2.j.i(writer, 1, value.status)
                if (value.producerId != "") m_2.J.i(writer, 2, value.producerId)
                if (value.description != null) SessionDescription.ADAPTER.i(writer, 4, value.description)
                writer.a(value.b())
            }

            // This writes the same fields as f under the same conditions, but b() comes first and
            // the tags run in descending order. A new field has to be added to k, f, g and c
            // alike.
            override fun g(writer: y_2, value: ProducerCreateResponse) {
                writer.g(value.b())
                if (value.description != null) SessionDescription.ADAPTER.j(writer, 4, value.description)
                if (value.producerId != "") m_2.J.j(writer, 2, value.producerId)
                if (value.status) m_2.j.j(writer, 1, value.status)
            }

            // Fields start at their proto3 defaults, so an absent tag and a default value decode
            // the same way. A repeated tag overwrites the earlier value, description included.
            override fun c(reader: v_2): ProducerCreateResponse {
                var status: Boolean = false
                var producerId: String = ""
                var description: SessionDescription? = null
                val token = reader.e()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.h()
                    if (tag == -1) break
                    when (tag) {
                        1 -> status = m_2.j.c(reader)
                        2 -> producerId = m_2.J.c(reader)
                        4 -> description = SessionDescription.ADAPTER.c(reader)
                        else -> reader.n(tag)
                    }
                }
                val unknownFields = reader.f(token)
                return ProducerCreateResponse(
                    status = status,
                    producerId = producerId,
                    description = description,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
