/*
 * Maps the two session targets to their proto3 integer values and supplies an adapter that reads
 * and writes them, with PUBLISHER as the default.
 */
package media2

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum

enum class SessionTarget constructor(override val value: Int) : WireEnum {
    PUBLISHER(0),

    SUBSCRIBER(1);

    companion object {
        val ADAPTER: ProtoAdapter<SessionTarget> = object : EnumAdapter<SessionTarget>(
            SessionTarget::class, 
            PROTO_3, 
            PUBLISHER
        ) {
            override fun fromValue(value: Int): SessionTarget? = SessionTarget.fromValue(value)
        }

        /**
         * Returns null for any other number, and the adapter then reports it as an unknown
         * constant.
         */
        fun fromValue(value: Int): SessionTarget? = when (value) {
            0 -> PUBLISHER
            1 -> SUBSCRIBER
            else -> null
        }
    }
}
