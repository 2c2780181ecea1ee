package jobs

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The meta module gives the room's name, title and start time (the socket service's
 * GET_ROOM_INFO, the room node's room state), and the data listener hears them; the room state
 * reaches the room listener as connected.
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
        assertEquals(backend.Rooms.room("node-meta").createdAt, java.time.Instant.parse(meta.meetingStartedTimestamp).toEpochMilli())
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
        // the data listener hears the meta, the title and then the start time
        val metas = java.util.concurrent.CopyOnWriteArrayList<Pair<String, String>>()
        peer.client.addDataUpdateListener(object : app.listeners.DataUpdateListener {
            override fun onMetaUpdated(meetingTitle: String, roomName: String, meetingStartedAt: String, meetingType: String, roomId: String) {
                metas += meetingTitle to meetingStartedAt
            }
        })
        peer.join()
        JobFixture.waitFor("room connected") { connected }
        JobFixture.waitFor("meta updated") { metas.any { it.first == "Meeting $meetingId" && it.second.isNotEmpty() } }
        assertEquals(peer.client.metaModule.meetingStartedTimestamp, metas.last().second)
        return peer
    }
}
