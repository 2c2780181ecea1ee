package jobs

import app.media.WaitListStatus
import app.media.MeetingInfo
import chat2.MeetingParticipant
import listeners.ParticipantListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 14: a non-host waits; the host is told, lets one in and turns one away; each waiter is told. */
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
            override fun onWaitListParticipantJoined(participant: MeetingParticipant) { waiting.add(participant) }
        })

        val bob = waiter(meetingId, "bob")
        JobFixture.waitFor("host hears bob") { waiting.size == 1 }
        host.client.participantsModule.getWaitlisted().single().acceptWaitListedRequest()
        JobFixture.waitFor("bob let in") { bob.client.selfModule.waitListStatus == WaitListStatus.ACCEPTED }
        JobFixture.waitFor("bob in the room") { synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).joined.any { it.userId == "bob" } } }

        val carl = waiter(meetingId, "carl")
        JobFixture.waitFor("host hears carl") { waiting.size == 2 }
        host.client.participantsModule.getWaitlisted().single().rejectWaitListedRequest()
        JobFixture.waitFor("carl turned away") { carl.client.selfModule.waitListStatus == WaitListStatus.REJECTED }
        assertEquals(listOf("bob", "carl"), waiting.map { it.name })
    }

    /** A participant whose token asks for the waiting room: its join ends in the waiting state. */
    private fun waiter(meetingId: String, userId: String): Peer {
        val claims = """{"meetingId":"$meetingId","participantId":"$userId","name":"$userId","preset":"participant","waitingRoom":true}"""
        val token = "e30." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".local"
        val peer = Peer(meetingId, userId, host = false)
        peer.client.initWithMeetingConfig(MeetingInfo(token, false, false, "localhost"))
        JobFixture.waitFor("$userId inits") { peer.inited || peer.failure != null }
        peer.client.joinRoom()
        // The room-node session sets no waiting state: its join completes while self still waits.
        JobFixture.waitFor("$userId waits") { peer.failure != null || (peer.joined && !meetingId.startsWith("hive")) ||
            runCatching { peer.client.selfModule.waitListStatus == WaitListStatus.WAITING }.getOrDefault(false) }
        check(peer.failure == null) { "$userId failed: ${peer.failure}" }
        return peer
    }
}
