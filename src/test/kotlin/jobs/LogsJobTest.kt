package jobs

import observability.DyteLogger
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 18: the logs of a meeting are uploaded in batches to the REST logs call (an error flushes at
 * once); a socket-service meeting's media session sends its call stats events to the collector.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LogsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() {
            JobFixture.startBackend()
            backend.Rooms.flags["mobile_force_software_encoder"] = "Pixel 9, ${android.os.Build.MODEL}"
        }
    }

    @Test fun featureFlagsReachThePlatform() {
        Peer("node-flags", "ann").join()
        // the flag lists this device's model, so the engine was built with the software encoder
        assertTrue(io.evbenor.webrtc.WebRtc.peerConnectionFactory.videoEncoderFactory is org.webrtc.SoftwareVideoEncoderFactory)
    }

    @Test fun logsReachTheBackend() {
        val ann = Peer("node-logs", "ann").join()
        DyteLogger.error("job 18 flush")
        JobFixture.waitFor("error flushed") { backend.Rooms.logs.any { "job 18 flush" in it } }
        val sent = backend.Rooms.logs.joinToString()
        assertTrue("MeetingController::room joined" in sent)
        val flushed = backend.Rooms.logs.first { "job 18 flush" in it }
        assertTrue(flushed, "\"roomName\":\"node-logs\"" in flushed && "\"peerId\":\"${ann.client.selfModule.id}\"" in flushed)
    }

    @Test fun callStatsReachTheCollector() {
        val ann = Peer("hive-stats", "ann").join()
        val peerId = ann.client.selfModule.id
        var left = false
        ann.client.addRoomEventListener(object : app.listeners.RoomEventListener {
            override fun sendRoomLeaveCompleted() { left = true }
        })
        ann.client.leaveRoom()
        JobFixture.waitFor("call stats sent") { left && backend.Rooms.callStats.any { peerId in it } }
    }
}
