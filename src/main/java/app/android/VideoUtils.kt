/*
 * Declares per-participant camera and screen-share views: lookups take a joined participant, while
 * removals accept any MeetingParticipant, alongside switches for a view cache and a call that
 * destroys all views.
 */
package app.android

import app.media.DyteJoinedMeetingParticipant
import chat2.MeetingParticipant
import dyte.core.VideoView

/**
 * Hands out the video views of participants.
 */
interface VideoUtils {
    fun getCameraView(participant: DyteJoinedMeetingParticipant): VideoView
    fun getScreenShareView(participant: DyteJoinedMeetingParticipant): VideoView
    fun removeCameraView(participant: MeetingParticipant)
    fun removeScreenShareView(participant: MeetingParticipant)
    fun enableCache()
    fun disableCache()
    fun destroyAll()
}
