package app.bridge

import android.app.Activity
import android.os.Looper
import chat2.ChatMessage
import chat2.TextChatMessage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformViewRegistry
import jobs.JobFixture
import jobs.Peer
import listeners.ChatListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A toolkit host that only attaches the plugin and sends method calls through its channel
 * inits, joins, chats, turns audio on, lists the participants and leaves; the event bridges' events
 * reach its event channel on the main thread, and a platform view is made by a registered factory.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DyteMeetingBridgeTest {
    private val toolkit = BinaryMessenger()
    private val registry = PlatformViewRegistry()
    /**
     * Copy-on-write, because the events handler appends to it while the checks iterate over it.
     */
    private val events = CopyOnWriteArrayList<Map<*, *>>()

    /** The reply to a method call sent through the plugin's channel. */
    private fun call(method: String, args: Map<String, Any?>? = null): Map<*, *>? {
        // Set by the reply callback. call returns null when no reply arrived before send returned,
        // and the shareScreen check relies on that.
        var reply: Map<*, *>? = null
        toolkit.send("meeting_bridge", MethodCall(method, args)) { reply = it as Map<*, *>? }
        return reply
    }

    /**
     * Fails with the reply's message when its "error" is set, and with a NullPointerException when
     * there was no reply at all.
     */
    private fun result(method: String, args: Map<String, Any?>? = null): Any? =
        call(method, args)!!.also { assertNull("${it["message"]}", it["error"]) }["result"]

    private fun named(name: String) = events.any { it["name"] == name }

    @Test fun roomNode() = throughThePluginsChannel("node-bridge")

    @Test fun socketService() = throughThePluginsChannel("hive-bridge")

    private fun throughThePluginsChannel(meetingId: String) {
        JobFixture.startBackend()
        JobFixture.cameras()
        // Bob is in the room before ann joins, so he can receive her chat message and be found in
        // her participant list.
        val bob = Peer(meetingId, "bob", host = false).join()
        val bobGot = CopyOnWriteArrayList<ChatMessage>()
        bob.client.addChatListener(object : ChatListener {
            override fun pushNewChatMessage(message: ChatMessage) { bobGot += message }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = MeetingBridgePlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(BinaryMessenger(toolkit), registry))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        // The check makes any event delivered off the main looper fail with IllegalStateException.
        toolkit.setMessageHandler("meeting_bridge/events") { event, _ ->
            check(Looper.myLooper() == Looper.getMainLooper())
            events += event as Map<*, *>
        }
        // The handler is set before the "listen" call, so it is already in place for the first
        // event.
        toolkit.send("meeting_bridge/events", MethodCall("listen", null), null)

        val token = backend.Participant.token(meetingId, "ann", "ann", true)
        // Audio and video start off, so the later unmuteAudio is what has to produce ann's
        // unpaused audio producer on the server.
        result("initWebinarInfo", mapOf("meetingInfo" to mapOf("authToken" to token, "enableAudio" to false, "enableVideo" to false, "baseUrl" to "localhost")))
        JobFixture.waitFor("init event") { named("onMeetingInitCompleted") }
        result("connect")
        JobFixture.waitFor("join event") { named("onMeetingRoomJoinCompleted") }
        assertEquals(true, result("isConnected"))
        val names = events.map { it["name"] }
        // indexOf gives -1 for a missing name, which lies outside the range. The check therefore
        // needs onActiveTabUpdate to be present and to come before onMeetingInitCompleted: indexes
        // 2 and 5 pass, while 5 and 2 fail.
        assertTrue(names.indexOf("onActiveTabUpdate") in 0 until names.indexOf("onMeetingInitCompleted"))

        result("sendChatMessage", mapOf("text" to "hello"))
        JobFixture.waitFor("bob gets the message, ann its event") {
            bobGot.any { (it as? TextChatMessage)?.message == "hello" } && named("onNewChatMessage")
        }

        val room = backend.Rooms.room(meetingId)
        // Ann's peer id as bob sees it, which is the key under which the server room keeps her
        // producers.
        val annId = bob.client.participantsModule.getJoinedParticipants().first { it.userId == "ann" }.id
        result("unmuteAudio")
        JobFixture.waitFor("ann sends audio") {
            named("onAudioUpdate") && synchronized(backend.Rooms.lock) { room.peers[annId]?.producers?.values?.any { it.kind == "audio" && !it.paused } == true }
        }

        val joined = (result("getParticipants") as Map<*, *>)["joined"] as List<*>
        assertTrue(joined.any { (it as Map<*, *>)["id"] == bob.client.selfModule.id })

        val pluginId = ((result("getAllPlugins") as List<*>).first() as Map<*, *>)["id"]
        result("enablePlugin", mapOf("pluginId" to pluginId))
        JobFixture.waitFor("plugin active") { (result("getActivePlugins") as List<*>).isNotEmpty() }
        // The factory registered as "PluginView" builds the view with view id 1 and the plugin id
        // as its creation arguments.
        assertNotNull(registry.getFactory("PluginView")!!.create(activity, 1, mapOf("id" to pluginId)).getView())

        assertNull(call("shareScreen"))
        // Called without arguments, kickParticipant replies with the exception's simple class name
        // in "error".
        assertEquals("IllegalArgumentException", call("kickParticipant")!!["error"])

        result("disconnect")
        JobFixture.waitFor("ann left") {
            // Leaving counts as done once the event has come and bob is the only user the server
            // still has in the room.
            named("onMeetingRoomLeaveCompleted") && synchronized(backend.Rooms.lock) { room.joined.map { it.userId } } == listOf("bob")
        }
    }
}
