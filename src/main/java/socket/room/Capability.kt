/*
 * Maps each capability to its proto3 wire number and back, with CAPABILITIES_HIVE, number 0,
 * serving as the adapter's default.
 */
package socket.room

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class Capability(override val value: Int) : WireEnum {
    CAPABILITIES_HIVE(0),
    CAPABILITIES_CHAT(1),
    CAPABILITIES_PING(2),
    ;

    public companion object {
        public val ADAPTER: ProtoAdapter<Capability> = object : EnumAdapter<Capability>(
            Capability::class,
            Syntax.PROTO_3,
            CAPABILITIES_HIVE
        ) {
            override fun fromValue(`value`: Int): Capability? = Capability.fromValue(value)
        }

        /**
         * Any number outside 0 to 2, such as 3 or -1, yields null rather than a constant, so
         * callers must handle an unrecognised capability.
         */
        public fun fromValue(`value`: Int): Capability? = when (value) {
            0 -> CAPABILITIES_HIVE
            1 -> CAPABILITIES_CHAT
            2 -> CAPABILITIES_PING
            else -> null
        }
    }
}
