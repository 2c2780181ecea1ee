/*
 * Checks a screen share end to end: starting it on bob, the server producer, ann consuming it, an
 * update reaching a disposed tile, and stopping it. Robolectric records the activity and service
 * bob's toggle starts. The test builds ScreenCaptureActivity from the recorded intent, answers its
 * activity-for-result request with RESULT_OK, then builds ScreenCaptureService from the recorded
 * service intent and runs its start command. Bob's screen producer is read from the backend room
 * under Rooms.lock. A tile from ScreenShareViewFactory is disposed at once and its container
 * emptied. The container must still be empty after a pin update reaches ann. Stopping the share
 * must clear the producer and ann's track, and stop the service.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import app.flutter.ScreenShareViewFactory
import io.evbenor.core.media.ScreenCaptureActivity
import io.evbenor.core.media.ScreenCaptureService
import listeners.ParticipantUpdateListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Self starts a screen share (the capture prompt is accepted, the capture service starts),
 * the server has its producer, the other peer consumes it and gets its track, and self stops it: the
 * producer closes, the other peer's share ends and the capture service stops. The other peer's
 * screen-share platform view, once disposed, no longer takes the share's tile on its updates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ScreenShareJobTest {
    companion object {
        /**
         * Static so JUnit 4 runs it once before both tests.
         */
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeScreenShare() = screenShare("node-screen")

    @Test fun socketServiceScreenShare() = screenShare("hive-screen")

    private fun screenShare(meetingId: String) {
        // Camera and microphone are granted up front, so no permission request gets in the way of
        // the capture prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob").join()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        bob.client.selfModule.toggleScreenshare()
        // peek leaves the intent queued; nextStartedActivity on the next line takes it.
        JobFixture.waitFor("capture prompt") { app.peekNextStartedActivity() != null }
        val prompt = Robolectric.buildActivity(ScreenCaptureActivity::class.java, app.nextStartedActivity).setup().get()
        // The request the prompt started for result; answering it below stands in for accepting
        // the capture.
        val request = shadowOf(prompt).nextStartedActivityForResult
        shadowOf(prompt).receiveResult(request.intent, Activity.RESULT_OK, Intent("projection"))
        // Start flags 0 and start id 1 run the capture service's start command once.
        Robolectric.buildService(ScreenCaptureService::class.java, app.nextStartedService).create().startCommand(0, 1)

        val room = backend.Rooms.room(meetingId)
        // A producer flagged screenShare on bob's peer, or null when there is none or bob has no
        // server peer.
        fun screen() = synchronized(backend.Rooms.lock) { room.peers[bob.client.selfModule.id]?.producers?.values?.firstOrNull { it.screenShare } }
        JobFixture.waitFor("share produced") { screen() != null }
        // ann consumes it and gets bob's screen track
        fun annSeesShare() = ann.client.participantsModule.getJoinedParticipants().any { it.id == bob.client.selfModule.id && it.screenShareTrack != null }
        // ann must see bob's id with a screen share track, not just see him joined.
        JobFixture.waitFor("ann gets the share") { annSeesShare() }
        JobFixture.waitFor("ann lists the share") { ann.client.participantsModule.getScreenshares().isNotEmpty() }
        val shared = ann.client.participantsModule.getScreenshares().single()
        // Asks the factory for view id 0 with the share's id, keeps its view and disposes it at
        // once; !! throws if there is no view.
        val tile = ScreenShareViewFactory(ann.client).create(ann.activity, 0, mapOf("id" to shared.id)).run { getView()!!.also { dispose() } }
        val container = tile.findViewById<ViewGroup>(chat.download.R.id.participant_container)!!
        // Emptied here, so any tile the disposed view takes later would show in childCount.
        container.removeAllViews()
        var annHeardPin = false
        shared.addUpdateListener(object : ParticipantUpdateListener { override fun sendPinned() { annHeardPin = true } })
        // The pin produces an update that reaches ann's listener; once it arrives, the empty
        // container shows the disposed view took nothing.
        shared.pin()
        JobFixture.waitFor("ann hears bob pinned") { annHeardPin }
        assertEquals(0, container.childCount)

        bob.client.selfModule.disableScreenshare()
        // All three conditions at once: no server producer, no track on bob, and ann no longer
        // sees the share.
        JobFixture.waitFor("share ended, ann sees it end") { screen() == null && bob.client.selfModule.screenShareTrack == null && !annSeesShare() }
        // nextStoppedService takes the next stopped-service intent, which must name
        // ScreenCaptureService.
        JobFixture.waitFor("capture service stopped") { app.nextStoppedService?.component?.className == ScreenCaptureService::class.java.name }
    }
}
