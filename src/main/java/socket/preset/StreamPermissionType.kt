/*
 * Defines the four permission states used by StreamPermission, each tied to a fixed wire number
 * from 0 to 3, and the Wire enum adapter that converts between them. Any other number maps to
 * null, which the adapter reports as an error for callers to handle.
 */
package socket.preset

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class StreamPermissionType(
  override val value: Int,
 ) : WireEnum {
    STREAM_PERMISSION_TYPE_NONE(0),
    STREAM_PERMISSION_TYPE_ALLOWED(1),
    STREAM_PERMISSION_TYPE_NOT_ALLOWED(2),
    STREAM_PERMISSION_TYPE_CAN_REQUEST(3),
    ;

  companion object {
    val ADAPTER: ProtoAdapter<StreamPermissionType> = object : EnumAdapter<StreamPermissionType>(
        StreamPermissionType::class, 
        Syntax.PROTO_3,
        STREAM_PERMISSION_TYPE_NONE
    ) {
      override fun fromValue(value: Int): StreamPermissionType? = StreamPermissionType.fromValue(value)
    }

    /**
     * The mapping must match the constructor values; a new constant needs a branch here, or
     * decoding it will fail.
     */
    fun fromValue(value: Int): StreamPermissionType? = when (value) {
      0 -> STREAM_PERMISSION_TYPE_NONE
      1 -> STREAM_PERMISSION_TYPE_ALLOWED
      2 -> STREAM_PERMISSION_TYPE_NOT_ALLOWED
      3 -> STREAM_PERMISSION_TYPE_CAN_REQUEST
      else -> null
    }
  }
}
