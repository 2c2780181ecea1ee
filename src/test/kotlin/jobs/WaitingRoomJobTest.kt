/*
 * Runs the waiting room flow. The host listens to its waitlist while a participant whose token
 * asks for the waiting room joins and is accepted, and then another such participant is rejected.
 * Each waiter's self listener records its wait-list statuses in told. Before checking those
 * records, the test waits on the waiter's status, the backend's joined list and the host's joined
 * participants. Both tests run the flow under different meeting ids.
 */
package jobs

import app.media.WaitListStatus
import app.media.MeetingInfo
import chat2.MeetingParticipant
import listeners.LiveStreamStateListener
import listeners.ParticipantListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A non-host waits; the host is told, lets one in and turns one away; each waiter is told
 * (waiting, then accepted or rejected), and the one let in joins and the host sees it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WaitingRoomJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeWaitingRoom() = waitingRoom("node-wait")

    @Test fun socketServiceWaitingRoom() = waitingRoom("hive-wait")

    private fun waitingRoom(meetingId: String) {
        val host = Peer(meetingId, "ann").join()
        val waiting = mutableListOf<MeetingParticipant>()
        host.client.addWaitlistListener(object : ParticipantListener {
            // Entries are only ever added, so the list's size counts every waiter the host has
            // heard about.
            override fun onWaitListParticipantJoined(participant: MeetingParticipant) { waiting.add(participant) }
        })

        val bob = waiter(meetingId, "bob")
        JobFixture.waitFor("host hears bob") { waiting.size == 1 }
        // single() holds because bob is the only waiter at this point.
        host.client.participantsModule.getWaitlisted().single().acceptWaitListedRequest()
        JobFixture.waitFor("bob let in") { bob.client.selfModule.waitListStatus == WaitListStatus.ACCEPTED }
        // Reads the backend's joined list while holding the room lock.
        JobFixture.waitFor("bob in the room") { synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).joined.any { it.userId == "bob" } } }
        JobFixture.waitFor("bob joins") { bob.joined && host.client.participantsModule.getJoinedParticipants().any { it.userId == "bob" } }
        // bob's record in order: WAITING from his join, then ACCEPTED after the host's decision.
        assertEquals(listOf(WaitListStatus.WAITING, WaitListStatus.ACCEPTED), told.getValue("bob"))

        val carl = waiter(meetingId, "carl")
        JobFixture.waitFor("host hears carl") { waiting.size == 2 }
        // single() requires bob to have left the waitlist once accepted, leaving carl alone on it.
        host.client.participantsModule.getWaitlisted().single().rejectWaitListedRequest()
        JobFixture.waitFor("carl turned away") { carl.client.selfModule.waitListStatus == WaitListStatus.REJECTED }
        // Waits for the second notice separately, because the status check above can pass before
        // the listener hears REJECTED.
        JobFixture.waitFor("carl is told") { told.getValue("carl").size == 2 }
        assertEquals(listOf(WaitListStatus.WAITING, WaitListStatus.REJECTED), told.getValue("carl"))
        // The host heard the waiters in the order they joined.
        assertEquals(listOf("bob", "carl"), waiting.map { it.name })
    }

    /** What each waiter's self listener hears of its waiting. */
    private val told = HashMap<String, MutableList<WaitListStatus>>()

    /** A participant whose token asks for the waiting room: its join ends in the waiting state. */
    private fun waiter(meetingId: String, userId: String): Peer {
        // Built by string template, so the ids are inserted as-is with no JSON escaping.
        val claims = """{"meetingId":"$meetingId","participantId":"$userId","name":"$userId","preset":"participant","waitingRoom":true}"""
        // The token is three dot-joined parts: a fixed first part, the claims encoded as base64url
        // without padding, and a fixed last part.
        val token = "e30." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".local"
        val peer = Peer(meetingId, userId, host = false)
        // Put into told before the join starts, so no status notice is missed.
        val heard = java.util.Collections.synchronizedList(mutableListOf<WaitListStatus>()).also { told[userId] = it }
        peer.client.addSelfListener(object : LiveStreamStateListener {
            override fun onWaitListStatusUpdated(waitListStatus: WaitListStatus) { heard.add(waitListStatus) }
        })
        // Initialized with this hand-built token rather than through Peer's own join.
        peer.client.initWithMeetingConfig(MeetingInfo(token, false, false, "localhost"))
        // Also stops waiting on a failure, so a broken init ends the wait early instead of timing
        // out.
        JobFixture.waitFor("$userId inits") { peer.inited || peer.failure != null }
        peer.client.joinRoom()
        // The first status notice marks the end of the join, since a waiter never fully joins
        // here.
        JobFixture.waitFor("$userId waits") { peer.failure != null || heard.isNotEmpty() }
        check(!peer.joined && peer.client.selfModule.waitListStatus == WaitListStatus.WAITING) { "$userId does not wait" }
        check(peer.failure == null) { "$userId failed: ${peer.failure}" }
        return peer
    }
}
