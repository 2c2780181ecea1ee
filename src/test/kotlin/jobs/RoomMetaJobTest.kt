package jobs

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 16: the meta module gives the room's name and title and, on the socket service, its start
 * time (GET_ROOM_INFO); the room state reaches the room listener as connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RoomMetaJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeMeta() {
        val meta = joinConnected("node-meta").client.metaModule
        assertEquals("Meeting node-meta", meta.meetingTitle)
        assertEquals("node-meta", meta.roomName)
    }

    @Test fun socketServiceMeta() {
        val meta = joinConnected("hive-meta").client.metaModule
        assertEquals("Meeting hive-meta", meta.meetingTitle)
        assertEquals("hive-meta", meta.roomName)
        val created = backend.Rooms.room("hive-meta").createdAt / 1000 * 1000
        JobFixture.waitFor("start time") { meta.meetingStartedTimestamp.isNotEmpty() }
        assertEquals(created, java.time.Instant.parse(meta.meetingStartedTimestamp).toEpochMilli())
    }

    private fun joinConnected(meetingId: String): Peer {
        var connected = false
        val peer = Peer(meetingId, "ann")
        peer.client.addRoomEventListener(object : app.listeners.RoomEventListener {
            override fun sendConnected() { connected = true }
        })
        peer.join()
        JobFixture.waitFor("room connected") { connected }
        return peer
    }
}
