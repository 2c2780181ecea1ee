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
 * Unlike the coordinates, region is nullable. Null means tag 3 never arrived, which c keeps apart
 * from a received empty string.
 */
class GeoLocation(
    val latitude: Float = 0f,
    val longitude: Float = 0f,
    val region: String? = null,
    unknownFields: g_2 = g_2.e
) : k_2<GeoLocation, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GeoLocation) return false
        // Besides the three fields, b() results are compared, so otherwise identical locations can
        // differ.
        return b() == other.b()
                && latitude == other.latitude
                && longitude == other.longitude
                && region == other.region
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.c
        if (result == 0) {
            result = b().hashCode()
            result = result * 37 + latitude.hashCode()
            result = result * 37 + longitude.hashCode()
            result = result * 37 + if (region != null) region.hashCode() else 0
            super.c = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "latitude=$latitude"
        result += "longitude=$longitude"
        // region appears only when non-null, while both coordinates always print, even at 0.
        if (region != null) result += "region=${b_2.c(region)}"
        return result.joinToString(prefix = "GeoLocation{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: m_2<GeoLocation> = object : m_2<GeoLocation>(
            d_2.LENGTH_DELIMITED,
            GeoLocation::class,
            "type.googleapis.com/media.edge.GeoLocation",
            z_2.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun k(value: GeoLocation): Int {
                var size = value.b().F()
                // The check uses equals(0f) rather than ==, so -0f is not taken for the default
                // and is still counted and written.
                if (!value.latitude.equals(0f)) size += m_2.E.l(1, value.latitude)
                if (!value.longitude.equals(0f)) size += m_2.E.l(2, value.longitude)
                // region is counted with no null or empty check, which matches f and g, since both
                // pass it on unconditionally.
                size += m_2.J.l(3, value.region)
                return size
            }

            // Coordinates equal to 0 are not written; the region is always passed on.
            override fun f(writer: w_2, value: GeoLocation) {
                if (!value.latitude.equals(0f)) m_2.E.i(writer, 1, value.latitude)
                if (!value.longitude.equals(0f)) m_2.E.i(writer, 2, value.longitude)
                m_2.J.i(writer, 3, value.region)
                writer.a(value.b())
            }

            // This mirrors f: b() goes first, then tags 3, 2, 1 under the same conditions.
            override fun g(writer: y_2, value: GeoLocation) {
                writer.g(value.b())
                m_2.J.j(writer, 3, value.region)
                if (!value.longitude.equals(0f)) m_2.E.j(writer, 2, value.longitude)
                if (!value.latitude.equals(0f)) m_2.E.j(writer, 1, value.latitude)
            }

            // Missing coordinates decode as 0f and a missing region as null. A repeated tag
            // overwrites the earlier value.
            override fun c(reader: v_2): GeoLocation {
                var latitude: Float = 0f
                var longitude: Float = 0f
                var region: String? = null
                val token = reader.e()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.h()
                    if (tag == -1) break
                    when (tag) {
                        1 -> latitude = m_2.E.c(reader)
                        2 -> longitude = m_2.E.c(reader)
                        3 -> region = m_2.J.c(reader)
                        else -> reader.n(tag)
                    }
                }
                val unknownFields = reader.f(token)
                return GeoLocation(
                    latitude = latitude,
                    longitude = longitude,
                    region = region,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
