/*
 * Builds a ScreenSharePlatformView for the screen share whose id matches the "id" string in the
 * creation args.
 */
package app.flutter

import android.content.Context
import app.media.DyteJoinedMeetingParticipant
import dyte.core.DyteMobileClient
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ScreenShareViewFactory(private val mobileClient: DyteMobileClient) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Throws ClassCastException if args is not a map or "id" is not a String.
        val participantId = (args as Map<String, Any?>)["id"] as String
        val peer: DyteJoinedMeetingParticipant =
            mobileClient.participantsModule.getScreenshares().first { it.id == participantId }
        if (context == null) {
            throw AssertionError("context for DyteScreenShareView is null!")
        }
        return ScreenSharePlatformView(peer, context)
    }
}
