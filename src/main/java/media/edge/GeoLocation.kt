package media.edge

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize

/**
 * Unlike the coordinates, region is nullable. Null means tag 3 never arrived, which decode keeps apart
 * from a received empty string.
 */
class GeoLocation(
    val latitude: Float = 0f,
    val longitude: Float = 0f,
    val region: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<GeoLocation, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GeoLocation) return false
        // Besides the three fields, unknown fields are compared, so otherwise identical locations can
        // differ.
        return unknownFields == other.unknownFields
                && latitude == other.latitude
                && longitude == other.longitude
                && region == other.region
    }

    override fun hashCode(): Int {
        // Cached hash; 0 means it has not been computed yet.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + latitude.hashCode()
            result = result * 37 + longitude.hashCode()
            result = result * 37 + if (region != null) region.hashCode() else 0
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "latitude=$latitude"
        result += "longitude=$longitude"
        // region appears only when non-null, while both coordinates always print, even at 0.
        if (region != null) result += "region=${sanitize(region)}"
        return result.joinToString(prefix = "GeoLocation{", separator = ", ", postfix = "}")
    }

    companion object {
        val ADAPTER: ProtoAdapter<GeoLocation> = object : ProtoAdapter<GeoLocation>(
            FieldEncoding.LENGTH_DELIMITED,
            GeoLocation::class,
            "type.googleapis.com/media.edge.GeoLocation",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            override fun encodedSize(value: GeoLocation): Int {
                var size = value.unknownFields.size
                // The check uses equals(0f) rather than ==, so -0f is not taken for the default
                // and is still counted and written.
                if (!value.latitude.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.latitude)
                if (!value.longitude.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.longitude)
                // region is counted with no null or empty check, which matches both encodes, since both
                // pass it on unconditionally.
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.region)
                return size
            }

            // Coordinates equal to 0 are not written; the region is always passed on.
            override fun encode(writer: ProtoWriter, value: GeoLocation) {
                if (!value.latitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.latitude)
                if (!value.longitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.longitude)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
                writer.writeBytes(value.unknownFields)
            }

            // This mirrors the forward encode: unknownFields goes first, then tags 3, 2, 1 under the same conditions.
            override fun encode(writer: ReverseProtoWriter, value: GeoLocation) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
                if (!value.longitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.longitude)
                if (!value.latitude.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.latitude)
            }

            // Missing coordinates decode as 0f and a missing region as null. A repeated tag
            // overwrites the earlier value.
            override fun decode(reader: ProtoReader): GeoLocation {
                var latitude: Float = 0f
                var longitude: Float = 0f
                var region: String? = null
                val token = reader.beginMessage()
                // Reads tags until -1 marks the end of the message; unrecognised tags are kept as unknown fields.
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> latitude = ProtoAdapter.FLOAT.decode(reader)
                        2 -> longitude = ProtoAdapter.FLOAT.decode(reader)
                        3 -> region = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return GeoLocation(
                    latitude = latitude,
                    longitude = longitude,
                    region = region,
                    unknownFields = unknownFields
                )
            }

            override fun redact(value: GeoLocation): GeoLocation = GeoLocation(
                latitude = value.latitude,
                longitude = value.longitude,
                region = value.region,
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
