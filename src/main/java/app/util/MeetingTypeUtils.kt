package app.util

import app.media.ViewType

/**
 * Which media a meeting type carries: a chat room has none, an audio room has no video.
 */
object MeetingTypeUtils {
    fun canShareAudio(meetingType: ViewType): Boolean = meetingType != ViewType.CHAT

    fun canShareVideo(meetingType: ViewType): Boolean =
        meetingType != ViewType.CHAT && meetingType != ViewType.AUDIO_ROOM
}
