/*
 * Runs the client's whole life once against an in-process backend, with every step driven from
 * listener callbacks. Init completion joins the room, join completion sends a chat message, the
 * arriving message leaves the room, and leave completion releases the client. The test thread only
 * idles the main looper and waits for done. The release callbacks and any init or join failure set
 * done.
 */
package example

import android.app.Activity
import android.os.Looper
import app.listeners.RoomEventListener
import app.media.DyteJoinedMeetingParticipant
import app.media.MeetingInfo
import chat2.ChatMessage
import chat2.TextChatMessage
import dyte.core.ClientFactory
import listeners.ChatListener
import listeners.ParticipantEventsListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: a host app's Activity makes the client, inits it with meeting info pointing at the
 * backend stand-in (started here, in-process), joins, sends a chat message, prints what its
 * listeners receive, leaves and releases. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartExample {
    @Test fun run() {
        val server = backend.start(0)
        // Points the client at the port backend.port reports for the started server, and is set
        // before the client is created.
        System.setProperty("meeting.server", "http://localhost:${backend.port(server)}")
        // The manifest's provider hands the engine its context in an app; Robolectric starts none.
        Robolectric.setupContentProvider(io.evbenor.webrtc.ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val client = ClientFactory.createClient(activity)
        var done = false
        client.addRoomEventListener(object : RoomEventListener {
            override fun sendInitCompleted() { println("room: init completed"); client.joinRoom() }
            override fun sendInitFailed(exception: Exception) { println("room: init failed: $exception"); done = true }
            override fun sendRoomJoinStarted() = println("room: join started")
            override fun sendRoomJoinCompleted() {
                println("room: joined as ${client.selfModule.name}")
                // The result of sendMessage is printed, with "ok" shown when it returns null.
                println("chat: send -> ${client.chatModule.sendMessage("Hello from the start") ?: "ok"}")
            }
            override fun sendRoomJoinFailed(exception: Exception) { println("room: join failed: $exception"); done = true }
            override fun sendRoomLeaveCompleted() {
                println("room: left")
                // Release is the last step, and both its success and failure callbacks end the
                // wait.
                client.release({ println("client released"); done = true }, { println("release failed: $it"); done = true })
            }
        })
        client.addParticipantListener(object : ParticipantEventsListener {
            override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) = println("participants: ${participant.name} joined")
        })
        client.addChatListener(object : ChatListener {
            override fun pushNewChatMessage(message: ChatMessage) {
                println("chat: ${message.displayName}: ${(message as? TextChatMessage)?.message}")
                // Any incoming chat message, including the one sent after joining, starts the
                // leave.
                client.leaveRoom()
            }
        })

        val token = backend.Participant.token("start-room", "ann", "Ann", true)
        client.initWithMeetingConfig(MeetingInfo(token, false, false, "localhost"))
        val end = System.currentTimeMillis() + 30_000
        // Listener callbacks run as the main looper is idled, so the loop polls every 20 ms for up
        // to 30 s.
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        check(done) { "the start did not finish in 30 s" }
        server.stop(0, 0)
    }
}
