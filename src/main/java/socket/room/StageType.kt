/*
 * StageType maps the proto3 enum values 0 to 4 to constants. ADAPTER converts wire integers
 * through fromValue and is given STAGE_TYPE_UNSPECIFIED as the zero constant of the EnumAdapter.
 */
package socket.room

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class StageType(
    override val value: Int
) : WireEnum {
    STAGE_TYPE_UNSPECIFIED(0),
    STAGE_TYPE_ON_STAGE(1),
    STAGE_TYPE_APPROVED_STAGE(2),
    STAGE_TYPE_REQUESTED_STAGE(3),
    STAGE_TYPE_OFF_STAGE(4),
    ;

    companion object {
        @JvmStatic
        val ADAPTER: ProtoAdapter<StageType> = object : EnumAdapter<StageType>(
            StageType::class,
            Syntax.PROTO_3,
            STAGE_TYPE_UNSPECIFIED
        ) {
            override fun fromValue(value: Int): StageType? = StageType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): StageType? = when (value) {
            0 -> STAGE_TYPE_UNSPECIFIED
            1 -> STAGE_TYPE_ON_STAGE
            2 -> STAGE_TYPE_APPROVED_STAGE
            3 -> STAGE_TYPE_REQUESTED_STAGE
            4 -> STAGE_TYPE_OFF_STAGE
            else -> null
        }
    }
}
