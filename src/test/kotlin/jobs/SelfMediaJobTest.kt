package jobs

import app.media.AudioDeviceType
import app.media.CameraType
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 4: self turns audio and video on and off (its producers start and pause, and the other peer
 * consumes them), switches to the other camera and picks
 * another audio route.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SelfMediaJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeSelfMedia() = selfMedia("node-self")

    @Test fun socketServiceSelfMedia() = selfMedia("hive-self")

    private fun selfMedia(meetingId: String) {
        JobFixture.cameras()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true)
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob").join()
        val self = bob.client.selfModule
        ann.client.participantsModule.setPage(1)
        val room = backend.Rooms.room(meetingId)
        fun sending(kind: String) = synchronized(backend.Rooms.lock) { room.peers[self.id]?.producers?.values?.any { it.kind == kind && !it.paused } == true }
        fun annSeesVideo() = ann.client.participantsModule.getJoinedParticipants().any { it.id == self.id && it.videoTrack != null }

        self.enableAudio()
        self.enableVideo()
        JobFixture.waitFor("self media on") { self.isAudioEnabled && self.isVideoEnabled }
        JobFixture.waitFor("bob sends, ann gets his video") { sending("audio") && sending("video") && annSeesVideo() }
        self.disableVideo()
        self.disableAudio()
        JobFixture.waitFor("self media off") { !self.isAudioEnabled && !self.isVideoEnabled }
        JobFixture.waitFor("bob stops sending") { !sending("audio") && !sending("video") }

        assertEquals(CameraType.FRONT, self.videoDevice?.getType())
        self.switchVideoDevice()
        JobFixture.waitFor("rear camera") { self.videoDevice?.getType() == CameraType.REAR }

        val earpiece = self.audioDevices.first { it.type == AudioDeviceType.EAR_PIECE }
        self.setAudioDevice(earpiece)
        assertEquals(AudioDeviceType.EAR_PIECE, self.audioDevice.type)
    }
}
