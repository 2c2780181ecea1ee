package jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1 and 2: init from meeting info, join, leave and release, in both room variants. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeetingLifecycleJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeMeeting() = lifecycle("node-life")

    @Test fun socketServiceMeeting() = lifecycle("hive-life")

    /** A peer that inits with the room name (the v1 API) has the meeting's id: it finds the room's livestream. */
    @Test fun socketServiceMeetingInfo() {
        val ann = Peer("hive-info", "ann").join()
        ann.client.liveStreamModule.start()
        JobFixture.waitFor("live") { synchronized(backend.Rooms.lock) { backend.Rooms.room("hive-info").livestream != null } }
        val bob = Peer("hive-info", "bob").joinWithRoomName()
        JobFixture.waitFor("bob finds it live") { bob.client.liveStreamModule.liveStreamState == app.controllers.LiveStreamState.STARTED }
    }

    private fun Peer.joinWithRoomName(): Peer {
        client.initWithMeetingInfo(app.media.DyteMeetingInfo(token, meetingId, false, false, "localhost"))
        client.joinRoom()
        JobFixture.waitFor("$userId joins") { joined || failure != null }
        assertEquals(null, failure)
        return this
    }

    private fun lifecycle(meetingId: String) {
        // a join without init is a join failure; one called right after init waits for it
        val bob = Peer(meetingId, "bob")
        bob.client.joinRoom()
        JobFixture.waitFor("bob's join fails") { bob.failure != null }
        val ann = Peer(meetingId, "ann")
        ann.client.initWithMeetingConfig(app.media.MeetingInfo(ann.token, false, false, "localhost"))
        ann.client.joinRoom()
        JobFixture.waitFor("ann joins") { ann.joined || ann.failure != null }
        assertEquals(null, ann.failure)
        val room = backend.Rooms.room(meetingId)
        assertEquals(listOf("ann"), synchronized(backend.Rooms.lock) { room.joined.map { it.userId } })
        assertEquals("ann", ann.client.selfModule.userId)

        // the leave goes straight from started to left
        val events = java.util.concurrent.CopyOnWriteArrayList<String>()
        ann.client.addRoomEventListener(object : app.listeners.RoomEventListener {
            override fun sendRoomLeaveStarted() { events += "started" }
            override fun sendReconnecting() { events += "reconnecting" }
            override fun sendDisconnected() { events += "disconnected" }
            override fun sendRoomLeaveCompleted() { events += "left" }
        })
        ann.client.leaveRoom()
        JobFixture.waitFor("leave") { "left" in events && synchronized(backend.Rooms.lock) { room.joined.isEmpty() } }
        assertEquals(listOf("started", "left"), events.toList())

        var released = false
        ann.client.release({ released = true }, { throw AssertionError(it) })
        JobFixture.waitFor("release") { released }
        assertTrue(released)
    }
}
