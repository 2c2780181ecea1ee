package app.controllers

import app.media.PeerOrdering
import org.junit.Assert.assertEquals
import org.junit.Test

class ParticipantOrderTest {
    @Test
    fun gridOrderFollowsPrioritiesAndPendingPeersComeFirst() {
        val ordering = PeerOrdering()
        ordering.updatePriority("a", 1)
        ordering.updatePriority("b", 1)
        ordering.updatePriority("c", 3)
        // Priority 1 takes the first tile, so the later "b" moves ahead of "a".
        assertEquals(listOf("b", "a", "c"), ordering.getPeerOrder())
        assertEquals("b", ordering.getPeersFlow().value)

        // A new priority moves a peer; a negative one leaves it waiting outside the order.
        ordering.updatePriority("c", 1)
        ordering.updatePriority("d", -1)
        assertEquals(listOf("c", "b", "a"), ordering.getPeerOrder())
        assertEquals(listOf("d", "c", "b", "a"), ordering.getAllPeers())

        // A disabled peer leaves the grid order.
        ordering.updatePriority("b", PeerOrdering.DISABLE_PRIORITY)
        assertEquals(listOf("c", "a"), ordering.getPeerOrder())
    }
}
