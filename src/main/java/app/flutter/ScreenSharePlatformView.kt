/*
 * Shows a screen-share participant to Flutter as a ParticipantView that is created lazily. Attach
 * and getView each create it on first use, so either call may come first, and dispose stops the
 * view's participant listener.
 */
package app.flutter

import android.content.Context
import android.view.View
import app.media.DyteJoinedMeetingParticipant
import io.flutter.plugin.platform.PlatformView

class ScreenSharePlatformView(
    private val screenSharePeer: DyteJoinedMeetingParticipant,
    private val context: Context
) : PlatformView {

    /**
     * Null until the first attach or getView call, then reused for both.
     */
    private var view: ParticipantView? = null

    override fun onFlutterViewAttached(flutterView: View) {
        if (view == null) {
            view = ParticipantView(screenSharePeer, context)
        }
        super.onFlutterViewAttached(flutterView)
    }

    override fun getView(): View? {
        if (view == null) {
            view = ParticipantView(screenSharePeer, context)
        }
        return view
    }

    override fun dispose() {
        view?.stopListening()
    }
}
