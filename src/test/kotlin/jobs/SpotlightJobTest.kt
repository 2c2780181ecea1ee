/*
 * Drives three peers in one meeting against the fixture backend. The host sets the active tab
 * through its meta module. The second peer must get that tab through its room event listener, and
 * both peers' meta modules must hold it. A third peer that joins afterwards must reach the same
 * tab. A broadcast from the host must then reach the other two through their self listeners. Both
 * tests run this same scenario and differ only in the meeting id.
 */
package jobs

import app.listeners.RoomEventListener
import app.media.ActiveTabType
import listeners.LiveStreamStateListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import spotlight.ActiveTab

/**
 * The tab a host puts in the spotlight reaches the other peer through the meta module, and
 * a late joiner gets it from the setter; a broadcast message reaches every other peer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SpotlightJobTest {
    companion object {
        /**
         * Starts the backend once for the whole class, before any test creates a peer.
         */
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeSpotlight() = spotlight("node-spot")

    @Test fun socketServiceSpotlight() = spotlight("hive-spot")

    private fun spotlight(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        val told = mutableListOf<ActiveTab>()
        bob.client.addRoomEventListener(object : RoomEventListener {
            override fun sendActiveTabUpdate(activeTab: ActiveTab) { told.add(activeTab) }
        })
        ann.client.metaModule.setActiveTab("whiteboard", ActiveTabType.PLUGIN)
        JobFixture.waitFor("bob is told the tab") { told.isNotEmpty() }
        // single() also fails if bob was told more than once, so one setActiveTab call must
        // produce exactly one update, and that update names ann as the peer who set it.
        assertEquals(ActiveTab("whiteboard", ActiveTabType.PLUGIN, "ann"), told.single())
        assertEquals(told.single(), bob.client.metaModule.tabs)
        assertEquals(told.single(), ann.client.metaModule.tabs)

        val carl = Peer(meetingId, "carl", host = false).join()
        // carl has no listener, so this wait polls his meta module until the tab arrives as part
        // of his join.
        JobFixture.waitFor("carl, joining late, gets the tab") { carl.client.metaModule.tabs == told.single() }

        // Both peers' listeners add to this one list, so it is wrapped in a synchronized list.
        val heard = java.util.Collections.synchronizedList(mutableListOf<String>())
        listOf(bob, carl).forEach { peer ->
            peer.client.addSelfListener(object : LiveStreamStateListener {
                override fun onRoomMessage(type: String, payload: Map<String, Any>) { heard.add("${peer.userId} $type $payload") }
            })
        }
        ann.client.participantsModule.broadcastMessage("wave", mapOf("hand" to "left", "at" to 1734567890123))
        JobFixture.waitFor("bob and carl hear the broadcast") { heard.size == 2 }
        // Compared as a set because the two peers may hear the broadcast in either order. The
        // payload prints as at then hand, not in the order it was given to mapOf.
        assertEquals(setOf("bob wave {at=1734567890123, hand=left}", "carl wave {at=1734567890123, hand=left}"), heard.toSet())
    }
}
