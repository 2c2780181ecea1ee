package jobs

import app.controllers.LiveStreamState
import app.listeners.LiveStreamEventListener
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A host starts the livestream and the other peer is told, with its id and the viewer
 * count; a peer joining while it is live finds it through the playback URL; the host stops it and
 * the others are told. The socket service carries livestream events in both kinds of meeting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LiveStreamJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeLiveStream() = liveStream("node-live")

    @Test fun socketServiceLiveStream() = liveStream("hive-live")

    private fun liveStream(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        var started = false
        var ended = false
        var viewers = 0
        bob.client.addLiveStreamListener(object : LiveStreamEventListener {
            override fun sendStarted() { started = true }
            override fun sendEnded() { ended = true }
            override fun sendViewerCount(count: Int) { viewers = count }
        })

        ann.client.liveStreamModule.start()
        val live = { synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).livestream } }
        JobFixture.waitFor("bob hears it is live") {
            started && viewers == 2 && bob.client.liveStreamModule.liveStreamState == LiveStreamState.STARTED &&
                ann.client.liveStreamModule.liveStreamState == LiveStreamState.STARTED && bob.client.liveStreamModule.liveStreamId == live()
        }
        val cat = Peer(meetingId, "cat", host = false).join()
        JobFixture.waitFor("cat finds it live") { cat.client.liveStreamModule.liveStreamState == LiveStreamState.STARTED }

        ann.client.liveStreamModule.stop()
        JobFixture.waitFor("bob hears it ended") {
            ended && bob.client.liveStreamModule.liveStreamState == LiveStreamState.STOPPED && ann.client.liveStreamModule.liveStreamState == LiveStreamState.STOPPED
        }
    }
}
