package jobs

import observability.DyteLogger
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The logs of a meeting are uploaded in batches to the REST logs call (an error flushes at
 * once); the collector hears of each join, in both kinds of meeting, and a socket-service
 * meeting's media session sends its call stats events there.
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

    /** The join reaches the collector as a call_join event of the peer. */
    private fun joinReported(meetingId: String): Peer {
        val ann = Peer(meetingId, "ann").join()
        val peerId = ann.client.selfModule.id
        JobFixture.waitFor("join reported") { backend.Rooms.callStats.any { peerId in it && "\"call_join\"" in it } }
        return ann
    }

    @Test fun roomNodeJoinReachesTheCollector() {
        joinReported("node-stats")
    }

    @Test fun callStatsReachTheCollector() {
        val ann = joinReported("hive-stats")
        val peerId = ann.client.selfModule.id
        var left = false
        ann.client.addRoomEventListener(object : app.listeners.RoomEventListener {
            override fun sendRoomLeaveCompleted() { left = true }
        })
        ann.client.leaveRoom()
        JobFixture.waitFor("call stats sent") { left && backend.Rooms.callStats.any { peerId in it && "\"disconnect\"" in it } }
    }
}
