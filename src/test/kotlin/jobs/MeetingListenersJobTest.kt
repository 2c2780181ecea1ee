package jobs

import app.media.DyteJoinedMeetingParticipant
import listeners.ParticipantEventsListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 3: a peer's join reaches the other peer's participant listener; a removed listener hears nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeetingListenersJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeMeeting() = secondJoinHeard("node-listen")

    @Test fun socketServiceMeeting() = secondJoinHeard("hive-listen")

    private fun secondJoinHeard(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        val removedHeard = java.util.concurrent.CopyOnWriteArrayList<String>()
        ann.client.addParticipantListener(object : ParticipantEventsListener {
            override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) { heard += participant.userId }
        })
        val removed = object : ParticipantEventsListener {
            override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) { removedHeard += participant.userId }
        }
        ann.client.addParticipantListener(removed)
        ann.client.removeParticipantListener(removed)

        Peer(meetingId, "bob").join()
        JobFixture.waitFor("ann hears bob") { "bob" in heard }
        assertEquals(listOf("bob"), heard)
        assertEquals(emptyList<String>(), removedHeard)
    }
}
