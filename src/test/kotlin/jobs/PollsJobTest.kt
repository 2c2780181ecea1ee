/*
 * Checks that a poll created by a host reaches another peer, that a vote updates the counts both
 * peers see, and that a peer joining later receives the room's poll with its count. Polls
 * registers itself as a PollListener when built and keeps a copy of the latest list. votes(option)
 * reads that option's count on the only poll, or gives null when there is no poll or more than
 * one. Cat's Polls is built before cat joins, so the list he gets on joining is caught.
 */
package jobs

import chat2.DytePollMessage
import listeners.PollListener
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A host creates a poll, another peer votes, everyone sees the count, a late joiner lists it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PollsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodePolls() = polls("node-poll")

    @Test fun socketServicePolls() = polls("hive-poll")

    private class Polls(peer: Peer) : PollListener {
        // @Volatile because the listener callback writes the list and the test thread reads it.
        @Volatile var list: List<DytePollMessage> = emptyList()
        init { peer.client.addPollListener(this) }
        override fun sendPollUpdates(pollMessages: List<DytePollMessage>) { list = pollMessages.toList() }
        // The ?. calls guard only the nulls. An option index past the end of the list still
        // throws.
        fun votes(option: Int) = list.singleOrNull()?.options?.get(option)?.count
    }

    private fun polls(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        val annPolls = Polls(ann)
        val bobPolls = Polls(bob)
        ann.client.pollModule.create("Lunch?", listOf("Yes", "No"), false, false)
        JobFixture.waitFor("bob sees the poll") { bobPolls.list.singleOrNull()?.question == "Lunch?" }

        // single() can't fail here, since the wait above left exactly one poll in the list.
        val poll = bobPolls.list.single()
        bob.client.pollModule.vote(poll, poll.options[1])
        // Requiring option 0 to stay at 0 proves the vote counted for option 1 and not just
        // anywhere.
        JobFixture.waitFor("both see bob's vote") { annPolls.votes(1) == 1 && bobPolls.votes(1) == 1 && annPolls.votes(0) == 0 }

        // Cat's helper is attached before join, so no poll update sent while he joins is missed.
        val cat = Peer(meetingId, "cat", host = false)
        val catPolls = Polls(cat)
        cat.join()
        JobFixture.waitFor("cat lists the room's poll") { catPolls.votes(1) == 1 }
    }
}
