/*
 * Maps the recorder type numbers 0, 1 and 2 to enum constants so that Wire can read and write
 * them.
 */
package socket.room

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/**
 * Recorder type a preset gives a peer.
 */
enum class PresetInfo(
    override val value: Int
) : WireEnum {
    RECORDER_TYPE_NONE(0),
    RECORDER_TYPE_RECORDER(1),
    RECORDER_TYPE_LIVESTREAMER(2),
    ;

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<PresetInfo> = object : EnumAdapter<PresetInfo>(
            PresetInfo::class,
            Syntax.PROTO_3,
            RECORDER_TYPE_NONE
        ) {
            // The adapter delegates to fromValue, so both use one mapping and a new constant needs
            // only a new branch there.
            override fun fromValue(value: Int): PresetInfo? = PresetInfo.fromValue(value)
        }

        /**
         * Any number outside 0 to 2 gives null; EnumAdapter then reports the value as an unknown
         * constant instead of returning a member.
         */
        @JvmStatic
        fun fromValue(value: Int): PresetInfo? = when (value) {
            0 -> RECORDER_TYPE_NONE
            1 -> RECORDER_TYPE_RECORDER
            2 -> RECORDER_TYPE_LIVESTREAMER
            else -> null
        }
    }
}
