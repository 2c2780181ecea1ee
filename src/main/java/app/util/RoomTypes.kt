package app.util

import app.media.ViewType

/**
 * Checks the different room types for the features that are allowed, e.g.
 * audio room, webinar, etc.
 */
object RoomTypes {
    /**
     * This is an exhaustive when with no else branch, so adding a ViewType value will not compile
     * until it is sorted here.
     */
    fun ViewType.isNotChat(): Boolean =
        when (this) {
            ViewType.GROUP_CALL, ViewType.WEBINAR, ViewType.AUDIO_ROOM, ViewType.LIVESTREAM -> true
            ViewType.CHAT -> false
        }

    /**
     * Audio rooms count as not chat but are not video rooms.
     */
    fun ViewType.isVideoRoom(): Boolean =
        when (this) {
            ViewType.GROUP_CALL, ViewType.WEBINAR, ViewType.LIVESTREAM -> true
            ViewType.CHAT, ViewType.AUDIO_ROOM -> false
        }
}
