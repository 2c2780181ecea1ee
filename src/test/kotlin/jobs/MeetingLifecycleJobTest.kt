/*
 * Covers a peer's life in a meeting in both kinds. A join before init fails, an init followed at
 * once by a join succeeds, a leave reports only started and left, and release calls its success
 * callback. A second flow has bob init with the room name. bob then pins ann, chats to the room
 * and, in a socket-service meeting, finds a livestream started before he joined. Every wait runs
 * the main looper through JobFixture.waitFor.
 */
package jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Init from meeting info, join, leave and release, in both room variants. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeetingLifecycleJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeMeeting() = lifecycle("node-life")

    @Test fun socketServiceMeeting() = lifecycle("hive-life")

    @Test fun roomNodeMeetingInfo() = meetingInfo("node-info")

    @Test fun socketServiceMeetingInfo() = meetingInfo("hive-info")

    /**
     * A host that inits with the room name (the v1 API) has its preset: it pins a peer for everyone and
     * chats to the room; in a socket-service meeting it has the meeting's id and finds the room's livestream.
     */
    private fun meetingInfo(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        // Names starting with hive- are routed to the socket service by JobFixture, and only there
        // is the livestream part run.
        val hive = meetingId.startsWith("hive-")
        if (hive) ann.client.liveStreamModule.start()
        if (hive) JobFixture.waitFor("live") { synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).livestream != null } }
        val bob = Peer(meetingId, "bob").joinWithRoomName()
        if (hive) JobFixture.waitFor("bob finds it live") { bob.client.liveStreamModule.liveStreamState == app.controllers.LiveStreamState.STARTED }

        val annId = ann.client.selfModule.id
        JobFixture.waitFor("bob sees ann") { bob.client.participantsModule.getJoinedParticipants().any { it.id == annId } }
        bob.client.participantsModule.getJoinedParticipants().first { it.id == annId }.pin()
        JobFixture.waitFor("ann pinned") { synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).pinned } == annId }
        val annGot = java.util.concurrent.CopyOnWriteArrayList<String>()
        ann.client.addChatListener(object : listeners.ChatListener {
            override fun pushNewChatMessage(message: chat2.ChatMessage) { (message as? chat2.TextChatMessage)?.let { annGot += it.message } }
        })
        // A null result from sendMessage is expected.
        assertEquals(null, bob.client.chatModule.sendMessage("from bob"))
        JobFixture.waitFor("ann gets bob's text") { "from bob" in annGot }
    }

    /**
     * Unlike Peer.join this does not wait for init to complete. It inits with the room name, calls
     * joinRoom at once, then waits for the join or a failure.
     */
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
        // bob never inited, so this call must set failure through one of the failure callbacks.
        bob.client.joinRoom()
        JobFixture.waitFor("bob's join fails") { bob.failure != null }
        val ann = Peer(meetingId, "ann")
        ann.client.initWithMeetingConfig(app.media.MeetingInfo(ann.token, false, false, "localhost"))
        ann.client.joinRoom()
        JobFixture.waitFor("ann joins") { ann.joined || ann.failure != null }
        assertEquals(null, ann.failure)
        val room = backend.Rooms.room(meetingId)
        // Only ann is in the room; bob's failed join left no entry.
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
        // The exact list means no reconnecting or disconnected event came between the two.
        assertEquals(listOf("started", "left"), events.toList())

        var released = false
        // The error callback rethrows any release error as an AssertionError.
        ann.client.release({ released = true }, { throw AssertionError(it) })
        JobFixture.waitFor("release") { released }
        assertTrue(released)
    }
}
