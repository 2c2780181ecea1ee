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
 * Job 6: peers that join with video on see each other join and leave, and on the first page, with
 * no page asked for, consume each other's video; one cached VideoView per participant; the active
 * speaker is named to the others.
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
        val speakers = CopyOnWriteArrayList<String>()
        ann.client.addParticipantListener(object : ParticipantEventsListener {
            override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) { joins += participant.name }
            override fun sendParticipantLeave(participant: DyteJoinedMeetingParticipant) { leaves += participant.name }
            override fun sendActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) { speakers += participant.name }
        })
        ann.join(video = true)
        val bob = Peer(meetingId, "bob").join(video = true)
        val cat = Peer(meetingId, "cat").join(video = true)
        val peers = listOf(ann, bob, cat)
        fun others(p: Peer, list: List<DyteJoinedMeetingParticipant>) = list.map { it.name }.filter { it != p.userId }.sorted()
        fun othersOf(p: Peer) = peers.map { it.userId }.filter { it != p.userId }
        val people = ann.client.participantsModule
        JobFixture.waitFor("bob and cat seen") { others(ann, people.getJoinedParticipants()) == listOf("bob", "cat") }
        assertEquals(listOf("bob", "cat"), joins.sorted())

        // the first page, with no setPage call: each peer has the other two on its grid and gets their video
        for (p in peers) JobFixture.waitFor("${p.userId}'s first page") {
            val grid = p.client.participantsModule.getActiveParticipants()
            others(p, grid) == othersOf(p) && grid.filter { it.name != p.userId }.all { it.videoTrack != null }
        }
        assertEquals(0, (people.toMap()["grid"] as Map<*, *>)["currentPageNumber"])
        assertEquals(3, synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).peers.values.count { p -> p.producers.values.any { it.kind == "video" } } })

        // the active speaker: the peer whose microphone was most recently turned on, named to the others
        assertEquals(listOf(null, null, null), peers.map { it.client.participantsModule.getActiveSpeaker() })
        for (speaker in listOf(bob, cat)) {
            speaker.client.selfModule.enableAudio()
            for (p in peers - speaker) JobFixture.waitFor("${p.userId} hears ${speaker.userId}") { p.client.participantsModule.getActiveSpeaker()?.name == speaker.userId }
        }
        assertEquals(listOf("bob", "cat"), speakers.distinct())

        // one cached VideoView for bob
        val bobSeen = people.getJoinedParticipants().first { it.name == "bob" }
        val view = bobSeen.participantDetails
        assertNotNull(view)
        assertSame(view, bobSeen.participantDetails)

        cat.client.leaveRoom()
        JobFixture.waitFor("cat left") { others(ann, people.getJoinedParticipants()) == listOf("bob") && leaves == listOf("cat") }
    }
}
