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
 * Peers that join with video on see each other join and leave, and on the first page, with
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

    @Test fun roomNodePages() = pages("node-pages")

    @Test fun socketServicePages() = pages("hive-pages")

    /** Four peers where a page holds two tiles: the first page and the later ones hold what a page allows. */
    private fun pages(meetingId: String) {
        backend.Rooms.room(meetingId).maxVideoStreams = 2
        val ann = Peer(meetingId, "ann").join()
        listOf("bob", "cat", "dan").forEach { Peer(meetingId, it).join() }
        val people = ann.client.participantsModule
        fun grid() = people.toMap()["grid"] as Map<*, *>
        fun page() = people.getActiveParticipants().map { it.name }.filter { it != "ann" }
        JobFixture.waitFor("all seen") { people.getJoinedParticipants().size == 4 && grid()["pageCount"] == 3 }
        JobFixture.waitFor("the first page") { people.getActiveParticipants().size in 1..2 && page().isNotEmpty() }
        people.setPage(1)
        JobFixture.waitFor("page 1") { grid()["currentPageNumber"] == 1 && page() == listOf("bob", "cat") }
        people.setPage(2)
        JobFixture.waitFor("page 2") { grid()["currentPageNumber"] == 2 && page() == listOf("dan") }
    }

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
        JobFixture.waitFor("ann's listener hears both join") { joins.sorted() == listOf("bob", "cat") }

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
        JobFixture.waitFor("ann's listener hears both, in turn") { speakers.distinct() == listOf("bob", "cat") }

        // one cached VideoView for bob
        val bobSeen = people.getJoinedParticipants().first { it.name == "bob" }
        val view = bobSeen.participantDetails
        assertNotNull(view)
        assertSame(view, bobSeen.participantDetails)

        cat.client.leaveRoom()
        JobFixture.waitFor("cat left") { others(ann, people.getJoinedParticipants()) == listOf("bob") && leaves == listOf("cat") }
    }
}
