package jobs

import app.controllers.LiveStreamState
import app.listeners.LiveStreamEventListener
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 12: a host starts the livestream and the other peer is told; a peer joining while it is
 * live finds it through the playback URL; the host stops it and the others are told. Only the
 * socket service carries livestream events, so only that variant has the job.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LiveStreamJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun socketServiceLiveStream() {
        val meetingId = "hive-live"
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
        JobFixture.waitFor("bob hears it is live") { started && viewers == 2 && bob.client.liveStreamModule.liveStreamState == LiveStreamState.STARTED }
        val cat = Peer(meetingId, "cat", host = false).join()
        JobFixture.waitFor("cat finds it live") { cat.client.liveStreamModule.liveStreamState == LiveStreamState.STARTED }

        ann.client.liveStreamModule.stop()
        JobFixture.waitFor("bob hears it ended") { ended && bob.client.liveStreamModule.liveStreamState == LiveStreamState.STOPPED }
    }
}
