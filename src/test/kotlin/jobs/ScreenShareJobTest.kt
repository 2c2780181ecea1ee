package jobs

import android.app.Activity
import android.content.Intent
import app.media.DyteJoinedMeetingParticipant
import io.evbenor.core.media.ScreenCaptureActivity
import io.evbenor.core.media.ScreenCaptureService
import listeners.ParticipantEventsListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 5: self starts a screen share (the capture prompt is accepted, the capture service starts),
 * the other peer sees it start, and sees it end when self stops it. Only the socket service
 * meeting has a media session that produces it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ScreenShareJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun socketServiceScreenShare() {
        System.setProperty("sdk.debug", "true")
        val meetingId = "hive-screen"
        val ann = Peer(meetingId, "ann").join()
        val seen = CopyOnWriteArrayList<String>()
        ann.client.addParticipantListener(object : ParticipantEventsListener {
            override fun sendScreenShareStarted(participant: DyteJoinedMeetingParticipant) { seen += "started ${participant.name}" }
            override fun sendScreenShareEnded(participant: DyteJoinedMeetingParticipant) { seen += "ended ${participant.name}" }
        })
        val bob = Peer(meetingId, "bob").join()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        bob.client.selfModule.toggleScreenshare()
        JobFixture.waitFor("capture prompt") { app.peekNextStartedActivity() != null }
        val prompt = Robolectric.buildActivity(ScreenCaptureActivity::class.java, app.nextStartedActivity).setup().get()
        val request = shadowOf(prompt).nextStartedActivityForResult
        shadowOf(prompt).receiveResult(request.intent, Activity.RESULT_OK, Intent("projection"))
        Robolectric.buildService(ScreenCaptureService::class.java, app.nextStartedService).create().startCommand(0, 1)

        JobFixture.waitFor("share produced") {
            synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).peers[bob.client.selfModule.id]?.producers?.values?.any { it.screenShare } == true }
        }
        JobFixture.waitFor("ann sees it") { "started bob" in seen && ann.client.participantsModule.getScreenshares().any { it.name == "bob" } }

        bob.client.selfModule.disableScreenshare()
        JobFixture.waitFor("share ended") { "ended bob" in seen && ann.client.participantsModule.getScreenshares().isEmpty() }
        assertEquals(listOf("started bob", "ended bob"), seen)
    }
}
