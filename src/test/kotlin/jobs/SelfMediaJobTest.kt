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
 * Self joins with its microphone on, turns audio and video off and on again (the server's
 * producers follow, and the other peer sees each change and gets the video), switches the engine's
 * capture to the other camera and picks another audio route.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SelfMediaJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeSelfMedia() = selfMedia("node-self")

    @Test fun socketServiceSelfMedia() = selfMedia("hive-self")

    /** A camera turned off before the join and on after it is live again: its track is enabled and ann gets the video. */
    @Test fun socketServiceCameraOffBeforeJoin() {
        JobFixture.cameras()
        val ann = Peer("hive-camera", "ann").join()
        val bob = Peer("hive-camera", "bob")
        bob.client.initWithMeetingConfig(app.media.MeetingInfo(bob.token, false, true, "localhost"))
        JobFixture.waitFor("bob inits") { bob.inited }
        val self = bob.client.selfModule
        self.disableVideo()
        JobFixture.waitFor("bob's camera off") { !self.isVideoEnabled }
        bob.client.joinRoom()
        JobFixture.waitFor("bob joins") { bob.joined }
        ann.client.participantsModule.setPage(1)
        self.enableVideo()
        JobFixture.waitFor("bob's camera live again, ann gets it") {
            self.videoTrack?.enabled == true &&
                ann.client.participantsModule.getJoinedParticipants().any { it.id == self.id && it.isVideoEnabled && it.videoTrack != null }
        }
    }

    private fun selfMedia(meetingId: String) {
        JobFixture.cameras()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true)
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob").join(audio = true)
        val self = bob.client.selfModule
        ann.client.participantsModule.setPage(1)
        val room = backend.Rooms.room(meetingId)
        fun sending(kind: String) = synchronized(backend.Rooms.lock) { room.peers[self.id]?.producers?.values?.any { it.kind == kind && !it.paused } == true }
        fun annSees(audio: Boolean, video: Boolean) = ann.client.participantsModule.getJoinedParticipants()
            .any { it.id == self.id && it.isAudioEnabled == audio && it.isVideoEnabled == video && (!video || it.videoTrack != null) }

        JobFixture.waitFor("bob joins with his microphone on, ann hears it") { self.isAudioEnabled && sending("audio") && annSees(audio = true, video = false) }
        self.enableVideo()
        JobFixture.waitFor("bob sends video, ann gets it") { self.isVideoEnabled && sending("video") && annSees(audio = true, video = true) }
        self.disableVideo()
        self.disableAudio()
        JobFixture.waitFor("self media off") { !self.isAudioEnabled && !self.isVideoEnabled }
        JobFixture.waitFor("bob stops sending, ann sees it") { !sending("audio") && !sending("video") && annSees(audio = false, video = false) }
        self.enableAudio()
        self.enableVideo()
        JobFixture.waitFor("bob sends again, ann sees it") { sending("audio") && sending("video") && annSees(audio = true, video = true) }

        // The stand-in device's front camera is "0", its rear "1"; the engine captures from the front one first.
        fun camera() = ((self.videoTrack?.videoCaptureController as io.evbenor.webrtc.VideoCaptureSource).capturer as org.webrtc.Camera2Capturer).cameraName
        assertEquals(CameraType.FRONT, self.videoDevice?.getType())
        assertEquals("0", camera())
        self.switchVideoDevice()
        JobFixture.waitFor("rear camera, the engine captures from it") { self.videoDevice?.getType() == CameraType.REAR && camera() == "1" }

        val earpiece = self.audioDevices.first { it.type == AudioDeviceType.EAR_PIECE }
        self.setAudioDevice(earpiece)
        assertEquals(AudioDeviceType.EAR_PIECE, self.audioDevice.type)
    }
}
