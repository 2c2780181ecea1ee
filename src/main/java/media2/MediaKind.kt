package media2

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/**
 * Media kind
 */
enum class MediaKind(
  override val value: Int
) : WireEnum {
  /**
   * Audio
   */
  AUDIO(0),

  /**
   * Video
   */
  VIDEO(1);

  companion object {
    /**
     * Returns the enum constant associated with the integer [value], or null if it is not known.
     */
    fun fromValue(value: Int): MediaKind? = when (value) {
      0 -> AUDIO
      1 -> VIDEO
      else -> null
    }

    /**
     * AUDIO (0) is the proto3 default. A number that fromValue does not know makes decoding throw
     * EnumConstantNotFoundException.
     */
    val ADAPTER: EnumAdapter<MediaKind> = object : EnumAdapter<MediaKind>(
      MediaKind::class,
      Syntax.PROTO_3,
      AUDIO
    ) {
      override fun fromValue(value: Int) = MediaKind.fromValue(value)
    }
  }
}
