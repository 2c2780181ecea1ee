package app.bridge

import app.media.MeetingInfo
import eventbridge.MeetingRoomEventBridge
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import jobs.JobFixture
import jobs.Peer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rpc.ForwardingRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 20: the toolkit's method calls reach the client's modules through the bridge, and the room
 * event bridge's events reach its sink.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DyteMeetingBridgeTest {
    private val events = CopyOnWriteArrayList<Map<String, Any?>>()

    /** What the toolkit's plugin does with one method call: the bridge call, then the reply. */
    private fun call(bridge: DyteMeetingBridge, method: String, args: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        val request = ForwardingRequest(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorMessage)
        })
        request.setResult(when (request.method) {
            "addMeetingRoomListener" -> bridge.addMeetingRoomListener(MeetingRoomEventBridge({ events += HashMap(it) }, bridge))
            "initWebinarInfo" -> bridge.initWebinarInfo(MeetingInfo(request.getArgument("authToken")!!, false, false, "localhost"))
            "connect" -> bridge.connect()
            "isConnected" -> bridge.isConnected()
            "sendChatMessage" -> bridge.sendChatMessage(request.getArgument("text")!!)
            "getChatMessages" -> bridge.getChatMessages()
            "kickParticipant" -> bridge.kickParticipant(request.getArgument("id")!!)
            else -> throw AssertionError("no bridge call $method")
        }.takeUnless { it == Unit })
        return reply
    }

    private fun named(name: String) = events.any { it["name"] == name }

    @Test fun roomNode() = callsReachTheModulesAndRoomEventsTheSink("node-bridge")

    @Test fun socketService() = callsReachTheModulesAndRoomEventsTheSink("hive-bridge")

    private fun callsReachTheModulesAndRoomEventsTheSink(meetingId: String) {
        JobFixture.startBackend()
        val ann = Peer(meetingId, "ann")
        val bridge = DyteMeetingBridge(ann.client)
        call(bridge, "addMeetingRoomListener")
        call(bridge, "initWebinarInfo", mapOf("authToken" to ann.token))
        JobFixture.waitFor("init event") { named("onMeetingInitCompleted") }
        call(bridge, "connect")
        JobFixture.waitFor("join event") { named("onMeetingRoomJoinCompleted") }
        assertEquals(true, call(bridge, "isConnected"))
        val names = events.map { it["name"] }
        assertTrue(names.indexOf("onActiveTabUpdate") in 0 until names.indexOf("onMeetingInitCompleted"))

        call(bridge, "sendChatMessage", mapOf("text" to "hello"))
        JobFixture.waitFor("chat message") {
            @Suppress("UNCHECKED_CAST")
            ((call(bridge, "getChatMessages") as Map<String, Any?>)["messages"] as List<Map<String, Any?>>).any { it["message"] == "hello" }
        }

        val bob = Peer(meetingId, "bob", host = false).join()
        val room = backend.Rooms.room(meetingId)
        JobFixture.waitFor("ann sees bob") { ann.client.participantsModule.getJoinedParticipants().any { it.userId == "bob" } }
        call(bridge, "kickParticipant", mapOf("id" to bob.client.selfModule.id))
        JobFixture.waitFor("bob kicked") { synchronized(backend.Rooms.lock) { room.joined.map { it.userId } } == listOf("ann") }
    }
}
