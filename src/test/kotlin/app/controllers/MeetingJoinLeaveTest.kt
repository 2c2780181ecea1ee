/*
 * Each test drives one controller from a fresh activity through init, join and leave. Each step
 * starts on its own thread, while the test thread idles the main looper until the step's result or
 * a failure shows.
 */
package app.controllers

import android.app.Activity
import android.os.Looper
import app.android.AndroidUtilsProvider
import app.media.MeetingInfo
import app.media.VideoScaleType
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Init, join and leave through the meeting container against the backend stand-in: the server
 * sees the participant in the room after the join and no longer after the leave, in both the
 * room-node and the socket-service variant.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeetingJoinLeaveTest {
    companion object {
        private lateinit var server: io.ktor.server.engine.EmbeddedServer<*, *>

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Port 0 lets the server take a free port, which is read back for the meeting.server
            // address.
            server = backend.start(0)
            System.setProperty("meeting.server", "http://localhost:${backend.port(server)}")
            // Lists "hive-room" only, so of the two meeting ids below, only that one is named
            // here.
            System.setProperty("backend.socketServiceRooms", "hive-room")
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop(0, 0)
    }

    @Test
    fun roomNodeMeetingJoinsAndLeaves() = joinAndLeave("node-room")

    @Test
    fun socketServiceMeetingJoinsAndLeaves() = joinAndLeave("hive-room")

    private fun joinAndLeave(meetingId: String) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val meeting = MeetingController(AndroidUtilsProvider(activity, VideoScaleType.SCALE_ASPECT_FIT))
        val token = backend.Participant.token(meetingId, "user-1", "Ann", true)
        val room = backend.Rooms.room(meetingId)
        // Set by any error callback, so a wait also ends early on failure and the assert prints
        // its reason.
        var failure: Any? = null

        var initDone = false
        background { meeting.initMeetingWithConfig(MeetingInfo(token, false, false, "localhost"), { initDone = true }, { failure = it }) }
        waitFor("init") { initDone || failure != null }
        assertTrue("init failed: $failure", initDone)

        var joined = false
        background { meeting.joinRoom({ joined = true }, { failure = it }) }
        waitFor("join") { (joined && room.joined.isNotEmpty()) || failure != null }
        // The room's list is read under the backend's lock, and exactly ann's user id must be
        // there.
        assertEquals("join failed: $failure", listOf("user-1"), synchronized(backend.Rooms.lock) { room.joined.map { it.userId } })
        assertTrue(meeting.selfController.isRoomJoined)

        background { meeting.leaveRoom() }
        waitFor("leave") { !meeting.selfController.isRoomJoined && synchronized(backend.Rooms.lock) { room.joined.isEmpty() } }
    }

    private fun background(block: suspend () -> Unit) {
        // A plain thread is used, so the suspend calls block there and not on the test thread,
        // which must keep idling the looper.
        thread { runBlocking { block() } }
    }

    /** Runs the main looper (where the callbacks are posted) until [done] or 20 s pass. */
    private fun waitFor(step: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // check throws IllegalStateException naming the step once 20 s have passed.
            check(System.currentTimeMillis() < end) { "$step timed out" }
            // Runs the tasks posted to the main looper so far, which is where the controller's
            // callbacks land.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
