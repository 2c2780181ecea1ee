/*
 * Checks that a peer's join reaches a participant listener on a peer already in the meeting, and
 * that a listener added and then removed hears nothing. The scenario runs under a node- and a
 * hive- meeting id. Bob is set up with initWithMeetingConfig and joinRoom rather than join, so
 * three data listeners can be attached between the two calls. The middle listener removes itself
 * from inside onSelfUpdated. The test then requires the listener after it to record the same self
 * updates as the one before it. Copy-on-write lists hold what the callbacks record, so the test
 * can read them while callbacks append to them without a lock.
 */
package jobs

import app.listeners.DataUpdateListener
import app.media.DyteJoinedMeetingParticipant
import app.media.SelfParticipant
import listeners.ParticipantEventsListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A peer's join reaches the other peer's participant listener; a removed listener hears nothing. */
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

        // a data listener that removes itself while bob's own join goes out keeps none after it from hearing it
        val bob = Peer(meetingId, "bob")
        bob.client.initWithMeetingConfig(app.media.MeetingInfo(bob.token, false, false, "localhost"))
        JobFixture.waitFor("bob inits") { bob.inited }
        // A Pair of two fresh lists is destructured, giving one list for the listener before the
        // self-removing one and one for the listener after it.
        val (first, last) = java.util.concurrent.CopyOnWriteArrayList<String>() to java.util.concurrent.CopyOnWriteArrayList<String>()
        bob.client.addDataUpdateListener(object : DataUpdateListener { override fun onSelfUpdated(self: SelfParticipant) { first += self.userId } })
        // Inside the anonymous object, this is that object, so the call removes exactly this
        // listener while onSelfUpdated is being dispatched.
        bob.client.addDataUpdateListener(object : DataUpdateListener { override fun onSelfUpdated(self: SelfParticipant) { bob.client.removeDataUpdateListener(this) } })
        bob.client.addDataUpdateListener(object : DataUpdateListener { override fun onSelfUpdated(self: SelfParticipant) { last += self.userId } })
        bob.client.joinRoom()
        JobFixture.waitFor("ann hears bob") { "bob" in heard }
        // last == first compares list contents, so the listener after the removed one must have
        // received every update the first did, not just one of them.
        JobFixture.waitFor("bob's data listeners hear his join alike") { "bob" in first && last == first }
        // Exactly one entry: bob's join is reported to ann once.
        assertEquals(listOf("bob"), heard)
        assertEquals(emptyList<String>(), removedHeard)
    }
}
