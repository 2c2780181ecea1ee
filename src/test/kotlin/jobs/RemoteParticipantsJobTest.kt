package jobs

import app.media.DyteJoinedMeetingParticipant
import listeners.ParticipantEventsListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 6: a peer sees the others join and leave, in its joined list and in the grid page it asks
 * for; it asks to consume the media they produce and gets one cached VideoView per participant.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteParticipantsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeParticipants() = participants("node-people")

    @Test fun socketServiceParticipants() = participants("hive-people")

    private fun participants(meetingId: String) {
        JobFixture.cameras()
        val ann = Peer(meetingId, "ann")
        val joins = CopyOnWriteArrayList<String>()
        val leaves = CopyOnWriteArrayList<String>()
        ann.client.addParticipantListener(object : ParticipantEventsListener {
            override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) { joins += participant.name }
            override fun sendParticipantLeave(participant: DyteJoinedMeetingParticipant) { leaves += participant.name }
        })
        ann.join()
        val bob = Peer(meetingId, "bob").join(audio = true, video = true)
        bob.client.selfModule.enableVideo()
        val cat = Peer(meetingId, "cat").join()
        val people = ann.client.participantsModule
        fun others(list: List<DyteJoinedMeetingParticipant>) = list.map { it.name }.filter { it != "ann" }.sorted()
        JobFixture.waitFor("bob and cat seen") { others(people.getJoinedParticipants()) == listOf("bob", "cat") }
        assertEquals(listOf("bob", "cat"), joins.sorted())

        people.setPage(1)
        JobFixture.waitFor("page 1") { (people.toMap()["grid"] as Map<*, *>)["currentPageNumber"] == 1 }
        JobFixture.waitFor("page 1 peers") { others(people.getActiveParticipants()) == listOf("bob", "cat") }

        // bob's media: ann consumes it and gets bob's video track, and one cached VideoView for bob
        val bobSeen = people.getJoinedParticipants().first { it.name == "bob" }
        JobFixture.waitFor("bob's video reaches ann") { bobSeen.videoTrack != null }
        val view = bobSeen.participantDetails
        assertNotNull(view)
        assertSame(view, bobSeen.participantDetails)

        cat.client.leaveRoom()
        JobFixture.waitFor("cat left") { others(people.getJoinedParticipants()) == listOf("bob") && leaves == listOf("cat") }
    }
}
