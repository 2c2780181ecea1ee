/*
 * Shows a participant's camera or screen-share track in an inflated SurfaceViewRenderer. bind
 * stores the participant and mode, releasing any previous binding first, then initialises the
 * renderer. renderVideo attaches the chosen track as a sink and detachVideo removes it, and each
 * shows the renderer only when a track exists. Every layout change detaches and then re-renders,
 * and release drops the sink and frees the renderer.
 */
package dyte.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.controllers.MeetingComponents
import app.media.DyteJoinedMeetingParticipant
import app.media.VideoScaleType
import io.evbenor.webrtc.WebRtc
import org.webrtc.RendererCommon.ScalingType
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink
import com.shepeliev.webrtckmp.VideoStreamTrack
import observability.DyteLogger

class VideoView(viewContext: Context) : LinearLayout(
    viewContext
) {
    private companion object ScalingMapper {
        // Converts the scale type to the WebRTC scaling mode
        private fun toScalingType(type: VideoScaleType): ScalingType {
            return when (type) {
                VideoScaleType.SCALE_ASPECT_FIT -> ScalingType.SCALE_ASPECT_FIT
                VideoScaleType.SCALE_ASPECT_FILL -> ScalingType.SCALE_ASPECT_FILL
            }
        }
    }


    /**
     * Found in init from the inflated layout; the public methods below assume it is set.
     */
    private var renderer: SurfaceViewRenderer? = null
    private var controllerContainer: MeetingComponents? = null
    private var participant: DyteJoinedMeetingParticipant? = null
    /**
     * Makes the videoTrack getter prefer screenShareTrack over videoTrack.
     */
    private var isScreenShare: Boolean = false

    init {
        init(viewContext)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.video_view, this)
        renderer = findViewById(R.id.video_renderer)
        addOnLayoutChangeListener { view: View, i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int ->
            onLayoutChanged(
                view,
                i,
                i1,
                i2,
                i3,
                i4,
                i5,
                i6,
                i7
            )
        }
    }

    private fun onLayoutChanged(
        view: View,
        i: Int,
        i1: Int,
        i2: Int,
        i3: Int,
        i4: Int,
        i5: Int,
        i6: Int,
        i7: Int
    ) {
        // Detaching before rendering moves the sink to whichever track videoTrack returns now,
        // since video may have been toggled.
        detachVideo()
        renderVideo()
    }


    private fun activate(videoScaleType: VideoScaleType) {
        renderer?.setScalingType(toScalingType(videoScaleType))

        try {
            // Any failure is only logged, so bind still completes.
            renderer?.init(WebRtc.eglBase.eglBaseContext, null)
        } catch (ex: Exception) {
            DyteLogger.errorWithException("VideoView::activate::error", ex)
        }
    }

    private fun addSink(track: VideoStreamTrack, renderer: VideoSink) {
        // Any exception from the track is swallowed here.
        runCatching {
            track.addSink(renderer)
        }
    }

    private fun removeSink(track: VideoStreamTrack, renderer: VideoSink) {
        runCatching {
            track.removeSink(renderer)
        }
    }

    private val videoTrack: VideoStreamTrack?
        get() {
            // Screen share uses screenShareTrack; otherwise videoTrack, only when video is enabled.
            // With no bound participant this is null.
            return if (isScreenShare && participant?.screenShareTrack != null)
                participant?.screenShareTrack!!
            else if (participant?.isVideoEnabled == true && participant?.videoTrack != null) participant?.videoTrack else null
        }

    fun release() {
        // The track is read from the current binding, so release must run before participant
        // changes.
        val track = videoTrack

        track?.let { removeSink(it, renderer!!) }
        // After this the renderer needs activate again before it can show frames.
        renderer!!.release()
    }

    fun renderVideo() {
        try {
            val track = videoTrack

            if (track != null) {
                renderer?.let { it.visibility = View.VISIBLE }
                addSink(track, renderer!!)
            } else {
                // GONE hides the renderer and takes it out of the layout while there is no track.
                renderer?.let { it.visibility = View.GONE }
            }
        } catch (ex: Exception) {
            DyteLogger.errorWithException("VideoView::renderVideo::error", ex)
        }
    }

    /**
     * Does not attach the track; that happens in renderVideo, either called directly or on the
     * next layout change.
     */
    fun bind(
        controllerContainer: MeetingComponents,
        participant: DyteJoinedMeetingParticipant,
        isScreenShare: Boolean,
        videoScaleType: VideoScaleType
    ) {
        if (this.participant != null) {
            // Frees the old sink and renderer, because activate below initialises the renderer
            // again.
            release()
        }
        this.participant = participant
        this.controllerContainer = controllerContainer
        this.isScreenShare = isScreenShare

        activate(videoScaleType)
    }

    fun detachVideo() {
        try {
            val track = videoTrack

            if (track != null) {
                // Visibility is set the same way as in renderVideo, so detaching alone does not
                // hide a live track.
                renderer?.let { it.visibility = View.VISIBLE }
                removeSink(track, renderer!!)
            } else {
                renderer?.let { it.visibility = View.GONE }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        // Forwards to the renderer so its surface can sit above another SurfaceView in the same
        // window.
        renderer?.setZOrderMediaOverlay(isMediaOverlay)
    }
}
