package example

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.bridge.MeetingBridgePlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The toolkit engine's part of the bridge, against the backend stand-in started here: it attaches
 * the library's plugin to a stand-in engine binding, sends method calls through the plugin's
 * channel and prints each reply and each event on the plugin's event channel.
 * Run: mvn -q test -Dtest=BridgeExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BridgeExample {
    /** The toolkit's end of the engine's messenger. */
    private val toolkit = BinaryMessenger()
    private val events = CopyOnWriteArrayList<Any?>()

    private fun call(method: String, args: Map<String, Any?>? = null) =
        toolkit.send("meeting_bridge", MethodCall(method, args)) { println("call: $method -> ${it ?: "not implemented"}") }

    /** Runs the main looper, where the replies and events arrive, until the event [name] has come. */
    private fun until(name: String) {
        val end = System.currentTimeMillis() + 20_000
        while (events.none { (it as Map<*, *>)["name"] == name } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun run() {
        val server = backend.start(0)
        System.setProperty("meeting.server", "http://localhost:${backend.port(server)}")
        // The manifest's provider hands the engine its context in an app; Robolectric starts none.
        Robolectric.setupContentProvider(io.evbenor.webrtc.ApplicationContextProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

        val plugin = MeetingBridgePlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(BinaryMessenger(toolkit), PlatformViewRegistry()))
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        toolkit.setMessageHandler("meeting_bridge/events") { event, _ ->
            events += event
            println("event: ${(event as Map<*, *>)["name"]} ${event["args"] ?: ""}")
        }
        toolkit.send("meeting_bridge/events", MethodCall("listen", null), null)

        val token = backend.Participant.token("bridge-room", "ann", "Ann", true)
        call("initWebinarInfo", mapOf("meetingInfo" to mapOf("authToken" to token, "enableAudio" to false, "enableVideo" to false, "baseUrl" to "localhost")))
        until("onMeetingInitCompleted")
        call("connect")
        until("onMeetingRoomJoinCompleted")
        call("isConnected")
        call("sendChatMessage", mapOf("text" to "Hello from the toolkit"))
        until("onNewChatMessage")
        call("unmuteAudio")
        until("onAudioUpdate")
        call("getAudioState")
        call("getParticipants")
        call("shareScreen")
        call("disconnect")
        until("onMeetingRoomLeaveCompleted")
        server.stop(0, 0)
    }
}
