/*
 * Holds the per-meeting platform helpers and builds all of them in init from a MeetingComponents
 * container; each lateinit property throws if it is read before init runs. Two feature flags list
 * device models for which software video encoding or decoding is forced. The current model is
 * matched against them case-insensitively, and the results are passed to AudioVideoMediaHandler.
 * videoSurface creates a new WebViewHandler on every read.
 */
package app.android

import android.app.Activity
import app.controllers.MeetingComponents
import app.media.VideoScaleType
import app.util.DeviceInfo
import java.util.Locale

class AndroidUtilsProvider constructor(
    private val activity: Activity,
    override val videoScaleType: VideoScaleType
) : PlatformUtilsProvider {
    private lateinit var _controllerContainer: MeetingComponents
    override val controllerContainer: MeetingComponents
        get() = _controllerContainer
    override lateinit var mediaUtils: MediaUtils
        private set
    override lateinit var videoUtils: VideoUtils
        private set
    override lateinit var platformUtils: PlatformFileProvider
        private set
    override lateinit var platformPermissionsUtils: PermissionRequester
        private set

    override fun init(controllerContainer: MeetingComponents) {
        this._controllerContainer = controllerContainer
        // For example, a flag value "ModelA, ModelB" becomes ["modela", "modelb"], so a device
        // whose model is "MODELB" matches. The split is only on comma plus space, so "a,b" stays
        // one entry.
        val mobile_force_software_encoder =
            controllerContainer.getFeatureFlagProvider().getFlagValue("mobile_force_software_encoder").split(", ")
                .map {
                    it.lowercase()
                }
        val force_software_encoder = mobile_force_software_encoder.contains(DeviceInfo.getModel().lowercase(Locale.US))

        val mobile_force_software_decoder =
            controllerContainer.getFeatureFlagProvider().getFlagValue("mobile_force_software_decoder").split(", ")
                .map {
                    it.lowercase()
                }
        val force_software_decoder = mobile_force_software_decoder.contains(DeviceInfo.getModel().lowercase(Locale.US))

        // This is built after _controllerContainer is set because the handler receives this
        // provider and later reads controllerContainer from it, for example when switching
        // cameras.
        this.mediaUtils = AudioVideoMediaHandler(
            this,
            force_software_encoder,
            force_software_decoder
        )
        this.videoUtils = VideoViewCache(this)
        this.platformUtils = AndroidPlatform(activity)
        this.platformPermissionsUtils = AndroidPlatformPermissions(activity)
    }

    override val videoSurface: VideoRenderer
        get() = WebViewHandler(this)
}
