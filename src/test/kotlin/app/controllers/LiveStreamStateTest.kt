package app.controllers

import org.junit.Assert.assertEquals
import org.junit.Test

class LiveStreamStateTest {
    @Test
    fun eachStateMapsToItsOwnName() {
        // A stream being started must not be reported to the bridge as one being stopped.
        assertEquals(mapOf("state" to "starting"), LiveStreamState.STARTING.toMap())
        assertEquals(mapOf("state" to "stopping"), LiveStreamState.STOPPING.toMap())
        assertEquals(
            LiveStreamState.entries.size,
            LiveStreamState.entries.map { it.toMap().getValue("state") }.toSet().size
        )
    }
}
