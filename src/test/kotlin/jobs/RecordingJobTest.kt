package jobs

import app.controllers.RecordingState
import listeners.RecordingListener
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A host starts the recording, both peers hear it started; a peer who joins while it
 * records finds it running, looks it up and stops it; all hear it ended. A stop with the id of the
 * stopped recording is refused by the server: the caller hears the error and the new one goes on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RecordingJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeRecording() = recording("node-rec")

    @Test fun socketServiceRecording() = recording("hive-rec")

    private class Heard(peer: Peer) : RecordingListener {
        @Volatile var started = false
        @Volatile var ended = false
        @Volatile var stopError = false
        init { peer.client.addRecordingListener(this) }
        override fun sendRecordingStarted() { started = true }
        override fun sendRecordingEnded() { ended = true }
        override fun sendRecordingStopError(e: Exception) { stopError = true }
    }

    private fun recording(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        val annHeard = Heard(ann)
        val bobHeard = Heard(bob)
        fun active() = synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).recording }

        ann.client.recordingModule.start()
        JobFixture.waitFor("recording") {
            active() != null && annHeard.started && bobHeard.started && bob.client.recordingModule.recordingState == RecordingState.RECORDING
        }
        val cat = Peer(meetingId, "cat", host = false).join()
        JobFixture.waitFor("cat finds it recording") { cat.client.recordingModule.recordingState == RecordingState.RECORDING }
        cat.client.recordingModule.stop()
        JobFixture.waitFor("stopped") {
            active() == null && annHeard.ended && bobHeard.ended && ann.client.recordingModule.recordingState == RecordingState.IDLE
        }

        bob.client.recordingModule.start()
        JobFixture.waitFor("recording again") { active() != null && ann.client.recordingModule.recordingState == RecordingState.RECORDING }
        ann.client.recordingModule.stop()
        JobFixture.waitFor("ann's stop of the old recording refused") {
            annHeard.stopError && active() != null && ann.client.recordingModule.recordingState == RecordingState.RECORDING
        }
    }
}
