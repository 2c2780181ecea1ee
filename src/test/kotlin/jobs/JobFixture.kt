package jobs

import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import app.listeners.RoomEventListener
import app.media.MeetingInfo
import dyte.core.ClientFactory
import dyte.core.DyteMobileClient
import io.ktor.server.engine.EmbeddedServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * What the job tests share: the backend stand-in on a free port (rooms named "hive-..." use the
 * socket service, the others the room node), and peers whose client is made the way a host app
 * makes it, `ClientFactory.createClient(activity)`, inited and joined through the public calls.
 */
object JobFixture {
    private var server: EmbeddedServer<*, *>? = null

    fun startBackend() {
        if (server != null) return
        System.setProperty("backend.socketServiceRooms", "hive-*")
        server = backend.start(0)
        System.setProperty("meeting.server", "http://localhost:${backend.port(server!!)}")
    }

    /** Grants camera and microphone and gives the device the engine stand-in's front camera "0" and rear camera "1". */
    fun cameras() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK).forEach { (id, facing) ->
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, c)
        }
    }

    /** Runs the main looper, where the listeners are called, until [done] or 20 s pass. */
    fun waitFor(step: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "$step timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

class Peer(val meetingId: String, val userId: String, name: String = userId, host: Boolean = true) {
    init {
        // The manifest's provider hands the engine its context in an app; Robolectric starts none.
        Robolectric.setupContentProvider(io.evbenor.webrtc.ApplicationContextProvider::class.java)
    }

    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val client: DyteMobileClient = ClientFactory.createClient(activity)
    val token = backend.Participant.token(meetingId, userId, name, host)
    @Volatile var inited = false
    @Volatile var joined = false
    @Volatile var failure: Exception? = null

    init {
        client.addRoomEventListener(object : RoomEventListener {
            override fun sendRoomJoinCompleted() { joined = true }
            override fun sendInitCompleted() { inited = true }
            override fun sendInitFailed(exception: Exception) { failure = exception }
            override fun sendRoomJoinFailed(exception: Exception) { failure = exception }
        })
    }

    /**
     * Inits with meeting info pointing at the stand-in and, once init has completed (so that an init
     * failure is told apart from a join failure), joins; fails the test if either fails.
     */
    fun join(audio: Boolean = false, video: Boolean = false): Peer {
        client.initWithMeetingConfig(MeetingInfo(token, audio, video, "localhost"))
        JobFixture.waitFor("$userId inits $meetingId") { inited || failure != null }
        check(failure == null) { "$userId could not init: $failure" }
        client.joinRoom()
        JobFixture.waitFor("$userId joins $meetingId") { joined || failure != null }
        check(failure == null) { "$userId could not join: $failure" }
        return this
    }
}
