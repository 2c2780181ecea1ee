/*
 * Names the two recording kinds and maps them to and from their proto3 numbers, through ADAPTER on
 * the wire and through fromValue in code.
 */
package recording

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/**
 * Kind of a recording. BROWSER is the default and is never written.
 */
enum class RecordingType(
    override val value: Int
) : WireEnum {
    /**
     * Value 0 is the proto3 default, so it is also the default the adapter is given.
     */
    BROWSER(0),
    TRACK(1),
    ;

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<RecordingType> = object : EnumAdapter<RecordingType>(
            RecordingType::class,
            Syntax.PROTO_3,
            BROWSER
        ) {
            // This delegates to the companion's fromValue, so the adapter and other code map
            // numbers the same way.
            override fun fromValue(value: Int): RecordingType? = RecordingType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): RecordingType? = when (value) {
            0 -> BROWSER
            1 -> TRACK
            else -> null
        }
    }
}
