/*
 * Covers three things: the host permissions a peer's preset gives it, the device grants Android
 * reports, and the device permission request itself. Ann joins with Peer's default and bob with
 * host = false, and their host permissions must differ. Grants are changed through the Robolectric
 * application shadow, and the self module reads them back. A peer that joins with audio and video
 * on and nothing granted must still join, get both "joined without" callbacks and leave a CAMERA
 * and RECORD_AUDIO request on its activity. The last test drives AndroidPlatformPermissions on a
 * bare Activity. Its callbacks stay silent until the grants change and the main looper clock is
 * advanced 31 seconds. Exactly one of them then fires per request.
 */
package jobs

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.android.AndroidPlatformPermissions
import app.controllers.MeetingDevice
import app.controllers.Permission
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Self's preset permissions, its device grants, and the device permission request. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PermissionsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun presetAndDevicePermissions() {
        // Both peers share one meeting id; only bob passes host = false.
        val ann = Peer("node-perm", "ann").join().client.selfModule
        val bob = Peer("node-perm", "bob", host = false).join().client.selfModule
        assertTrue(ann.permissions.host.canKick && ann.permissions.host.canAcceptWaitingRequests)
        // bob lacks both host rights; one of them would make this fail.
        assertFalse(bob.permissions.host.canKick || bob.permissions.host.canAcceptWaitingRequests)

        // The application shadow decides what the checks below see as granted or denied.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.denyPermissions(Manifest.permission.CAMERA)
        assertFalse(ann.hasCameraPermission())
        app.grantPermissions(Manifest.permission.CAMERA)
        assertTrue(ann.hasCameraPermission())
        // RECORD_AUDIO is never granted in this test, so the microphone check stays false while
        // the camera is granted.
        assertFalse(ann.hasMicrophonePermission())
    }

    @Test fun roomNodeJoinWithoutGrants() = joinWithoutGrants("node-nogrant")

    @Test fun socketServiceJoinWithoutGrants() = joinWithoutGrants("hive-nogrant")

    /** A peer that joins with audio and video on and nothing granted is asked, and told what it joined without. */
    private fun joinWithoutGrants(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false)
        val told = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Attached before join so callbacks raised during the join are recorded.
        bob.client.addSelfListener(object : listeners.LiveStreamStateListener {
            override fun onMeetingRoomJoinedWithoutCameraPermission() { told += "camera" }
            override fun onMeetingRoomJoinedWithoutMicPermission() { told += "mic" }
        })
        bob.join(audio = true, video = true)
        // Sorted, so the order of the two callbacks doesn't matter.
        JobFixture.waitFor("bob told") { told.sorted() == listOf("camera", "mic") }
        // containsAll, so the check passes whatever order the request lists them in and whatever
        // else it asks for.
        assertTrue(shadowOf(bob.activity).lastRequestedPermission.requestedPermissions.toList()
            .containsAll(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)))
        // The missing grants don't stop the join: ann still sees bob among the joined
        // participants.
        JobFixture.waitFor("ann sees bob") { ann.client.participantsModule.getJoinedParticipants().any { it.name == "bob" } }
    }

    @Test fun requestWaitsForTheGrant() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The main looper shadow lets the test run queued tasks (idle) and move its clock forward
        // (idleFor).
        val main = shadowOf(Looper.getMainLooper())
        val asked = listOf(Permission(MeetingDevice.CAMERA, false), Permission(MeetingDevice.MICROPHONE, false))
        var granted = 0
        var denied = 0
        // The first lambda counts grant outcomes and the second counts deny outcomes.
        AndroidPlatformPermissions(activity).requestPermissions(asked, { granted++ }, { denied++ })
        main.idle()
        // The requested permissions come in the same order as the asked list: camera, then
        // microphone.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Nothing is granted yet, so neither callback has fired.
        assertEquals(0 to 0, granted to denied)
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // With both permissions granted and the clock 31 seconds on, the grant callback fires
        // once: 1 to 0.
        main.idleFor(Duration.ofSeconds(31))
        assertEquals(1 to 0, granted to denied)

        // Only RECORD_AUDIO is revoked and CAMERA stays granted, so the second request sees one of
        // its two permissions missing.
        app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        AndroidPlatformPermissions(activity).requestPermissions(asked, { granted++ }, { denied++ })
        main.idleFor(Duration.ofSeconds(31))
        // The deny count goes to 1 while granted stays at 1: one missing permission ends in
        // denial, and the first request doesn't fire again.
        assertEquals(1 to 1, granted to denied)
    }
}
