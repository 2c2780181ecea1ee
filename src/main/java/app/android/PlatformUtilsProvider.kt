package app.android

import app.controllers.MeetingComponents
import app.media.VideoScaleType

/**
 * The platform pieces the meeting code uses. init builds the utilities, so they are read after it.
 */
interface PlatformUtilsProvider {
    val controllerContainer: MeetingComponents
    val videoScaleType: VideoScaleType
    val mediaUtils: MediaUtils
    val videoUtils: VideoUtils
    val platformUtils: PlatformFileProvider
    val platformPermissionsUtils: PermissionRequester

    /**
     * A new page renderer on every read.
     */
    val videoSurface: VideoRenderer

    fun init(controllerContainer: MeetingComponents)
}
