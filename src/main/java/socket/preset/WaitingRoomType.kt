/*
 * Protobuf enum of the four waiting-room modes, with wire numbers 0 to 3, and an adapter that
 * turns wire integers into constants through fromValue.
 */
package socket.preset

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum

enum class WaitingRoomType(
    override val `value`: Int,
) : WireEnum {
    WAITING_ROOM_TYPE_NONE(0),

    WAITING_ROOM_TYPE_SKIP(1),

    WAITING_ROOM_TYPE_ON_PRIVILEGED_USER_ENTRY(2),

    WAITING_ROOM_TYPE_SKIP_ON_ACCEPT(3),
    ;

    companion object {
        val ADAPTER: ProtoAdapter<WaitingRoomType> = object :
                EnumAdapter<WaitingRoomType>(
            WaitingRoomType::class,
            PROTO_3,
            WAITING_ROOM_TYPE_NONE
        ) {
            override fun fromValue(`value`: Int): WaitingRoomType? = WaitingRoomType.fromValue(value)
        }

        /**
         * Numbers outside 0 to 3 give null; for example, 4 returns null rather than a default
         * constant.
         */
        fun fromValue(`value`: Int): WaitingRoomType? = when (value) {
            0 -> WAITING_ROOM_TYPE_NONE
            1 -> WAITING_ROOM_TYPE_SKIP
            2 -> WAITING_ROOM_TYPE_ON_PRIVILEGED_USER_ENTRY
            3 -> WAITING_ROOM_TYPE_SKIP_ON_ACCEPT
            else -> null
        }
    }
}
