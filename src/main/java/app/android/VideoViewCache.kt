/*
 * Creates and caches one camera VideoView and one screen-share VideoView per participant id, each
 * bound through the provider's controller container. While caching is on, a lookup returns the
 * stored view and builds one only when none is stored. While caching is off, every call builds and
 * binds a new view that this class does not track. Removed views are released on the main
 * coroutine scope, and switching the cache on or off releases and clears every stored view first.
 */
package app.android

import android.content.Context
import app.media.DyteJoinedMeetingParticipant
import chat2.MeetingParticipant
import dyte.core.VideoView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import observability.DyteLogger

class VideoViewCache constructor(
    private val utilsProvider: PlatformUtilsProvider
) : VideoUtils {
  /**
   * Starts true, and is read on every get call, so flipping it changes whether later calls reuse
   * views.
   */
  private var cacheEnabled = true
  private val cameraViews = HashMap<String, VideoView>()
  private val screenShareViews = HashMap<String, VideoView>()

  private fun destroyView(view: VideoView) {
    // Release runs in a new coroutine on the main dispatcher, so this returns before the view is
    // actually released.
    try {
      MainScope().launch {
        view.release()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun getCameraView(participant: DyteJoinedMeetingParticipant): VideoView {
    return if (cacheEnabled && this.cameraViews.containsKey(participant.id)) {
      this.cameraViews.getValue(participant.id)
    } else {
      val existingCams = this.cameraViews[participant.id]
      val view =
          VideoView(
              this.utilsProvider
                  .controllerContainer
                  .getPlatformUtilsProvider()
                  .platformUtils
                  .activity as
                  Context)
      // The third argument is false here and true in getScreenShareView, which is the only
      // difference between the two builders.
      view.bind(this.utilsProvider.controllerContainer, participant, false, this.utilsProvider.videoScaleType)
      if (cacheEnabled) {
        this.cameraViews[participant.id] = view
        if (existingCams != null) {
          this.destroyView(existingCams)
        }
      }
      view
    }
  }

  /**
   * Releases the stored view before dropping its entry; an id with no view leaves the map
   * unchanged.
   */
  override fun removeScreenShareView(participant: MeetingParticipant) {
    this.screenShareViews[participant.id]?.also { this.destroyView(it) }
    this.screenShareViews.remove(participant.id)
  }

  override fun removeCameraView(participant: MeetingParticipant) {
    this.cameraViews[participant.id]?.also { this.destroyView(it) }
    this.cameraViews.remove(participant.id)
  }

  /**
   * Turning caching on also empties both maps, so views handed out earlier are released and the
   * next calls rebuild them.
   */
  override fun enableCache() {
    DyteLogger.verbose("video_utils::enableCache")
    this.cacheEnabled = true
    this.destroyAll()
  }

  override fun getScreenShareView(participant: DyteJoinedMeetingParticipant): VideoView {
    return if (cacheEnabled && this.screenShareViews.containsKey(participant.id)) {
      this.screenShareViews.getValue(participant.id)
    } else {
      val existingScreenShares = this.screenShareViews[participant.id]
      val view =
          VideoView(
              this.utilsProvider
                  .controllerContainer
                  .getPlatformUtilsProvider()
                  .platformUtils
                  .activity as
                  Context)
      view.bind(this.utilsProvider.controllerContainer, participant, true, this.utilsProvider.videoScaleType)
      if (cacheEnabled) {
        this.screenShareViews[participant.id] = view
        if (existingScreenShares != null) {
          this.destroyView(existingScreenShares)
        }
      }
      view
    }
  }

  override fun disableCache() {
    DyteLogger.verbose("video_utils::disableCache")
    this.cacheEnabled = false
    this.destroyAll()
  }

  /**
   * Releases every view in both maps before clearing them, so the next get call for any
   * participant builds and binds a new view.
   */
  override fun destroyAll() {
    DyteLogger.trace("video_utils::destroyAll")
    for (view in this.cameraViews.values) {
      this.destroyView(view)
    }
    this.cameraViews.clear()

    for (view in this.screenShareViews.values) {
      this.destroyView(view)
    }
    this.screenShareViews.clear()
  }
}
