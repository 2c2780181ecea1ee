package jobs

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import app.media.CameraType
import app.media.DyteJoinedMeetingParticipant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * Job 4: self turns audio and video on and off (the other peer follows), switches to the other
 * camera and picks another audio route.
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
        System.setProperty("sdk.debug", "true")
        val cameras = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, c)
        }
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob").join()
        val self = bob.client.selfModule
        fun annSees(): DyteJoinedMeetingParticipant = ann.client.participantsModule.getJoinedParticipants().first { it.id == self.id }

        self.enableAudio()
        self.enableVideo()
        JobFixture.waitFor("self media on") { self.isAudioEnabled && self.isVideoEnabled }
        JobFixture.waitFor("ann sees it on") { annSees().isAudioEnabled && annSees().isVideoEnabled }
        self.disableVideo()
        self.disableAudio()
        JobFixture.waitFor("self media off") { !self.isAudioEnabled && !self.isVideoEnabled }
        JobFixture.waitFor("ann sees it off") { !annSees().isAudioEnabled && !annSees().isVideoEnabled }

        assertEquals(CameraType.FRONT, self.videoDevice?.getType())
        self.switchVideoDevice()
        JobFixture.waitFor("rear camera") { self.videoDevice?.getType() == CameraType.REAR }

        val route = self.audioDevices.first { it.type != self.audioDevice.type }
        self.setAudioDevice(route)
        assertEquals(route.type, self.audioDevice.type)
        assertNotEquals(0, self.audioDevices.size)
    }
}
