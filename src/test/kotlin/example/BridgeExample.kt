package example

import android.app.Activity
import android.os.Looper
import app.bridge.DyteMeetingBridge
import app.bridge.EventSink
import app.media.MeetingInfo
import dyte.core.ClientFactory
import eventbridge.ChatEventBridge
import eventbridge.MeetingRoomEventBridge
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rpc.ForwardingRequest

/**
 * The toolkit's part of the bridge: it sends method calls to DyteMeetingBridge (made on a client
 * from ClientFactory), against the backend stand-in started here, and prints each result and each
 * event its sink receives. Run: mvn -q test -Dtest=BridgeExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BridgeExample {
    private val sink = EventSink { println("event: ${it["name"]} ${it["args"] ?: ""}") }
    private lateinit var bridge: DyteMeetingBridge

    /** One method call as the toolkit's plugin handles it: the bridge call, then the reply. */
    private fun call(method: String, args: Map<String, Any?>? = null) {
        val request = ForwardingRequest(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) = println("call: $method -> ${result ?: "ok"}")
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("call: $method failed: $errorMessage")
        })
        val result = when (request.method) {
            "addMeetingRoomListener" -> bridge.addMeetingRoomListener(MeetingRoomEventBridge(sink, bridge))
            "addChatListener" -> bridge.addChatListener(ChatEventBridge(sink))
            "initWebinarInfo" -> bridge.initWebinarInfo(MeetingInfo(request.getArgument("authToken")!!, false, false, "localhost"))
            "connect" -> bridge.connect()
            "isConnected" -> bridge.isConnected()
            "sendChatMessage" -> bridge.sendChatMessage(request.getArgument("text")!!)
            "getChatMessages" -> bridge.getChatMessages()
            "getAudioState" -> bridge.getAudioState()
            "getAllPlugins" -> bridge.getAllPlugins()
            "disconnect" -> bridge.disconnect()
            else -> return request.setError("unknown", method, null)
        }
        request.setResult(result.takeUnless { it == Unit })
    }

    private fun idle(seconds: Int) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun run() {
        val server = backend.start(0)
        System.setProperty("meeting.server", "http://localhost:${backend.port(server)}")
        // The manifest's provider hands the engine its context in an app; Robolectric starts none.
        Robolectric.setupContentProvider(io.evbenor.webrtc.ApplicationContextProvider::class.java)
        bridge = DyteMeetingBridge(ClientFactory.createClient(Robolectric.buildActivity(Activity::class.java).setup().get()))

        call("addMeetingRoomListener")
        call("addChatListener")
        call("initWebinarInfo", mapOf("authToken" to backend.Participant.token("bridge-room", "ann", "Ann", true)))
        idle(3)
        call("connect")
        idle(3)
        call("isConnected")
        call("sendChatMessage", mapOf("text" to "Hello from the toolkit"))
        idle(2)
        call("getChatMessages")
        call("getAudioState")
        call("getAllPlugins")
        call("disconnect")
        idle(2)
        server.stop(0, 0)
    }
}
