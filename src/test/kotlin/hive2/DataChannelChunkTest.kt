/*
 * Feeds one serialized offer message to the transport's signaling events as three chunks, in the
 * order 2, 0, 1. It then checks that a single datachannel event comes out carrying the rejoined
 * message. The collector is started before the first emit so the event cannot be missed. The check
 * before each emit shows that nothing is published until the last chunk has arrived.
 */
package hive2

import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import rtp.Logger2

class DataChannelChunkTest {
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    @Test
    fun chunksArrivingOutOfOrderAreJoinedIntoOneMessage() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val options = TransportOptions("t1", RtpTransceiverDirection.RecvOnly, null, emptyList(), null, null, null, null)
        val transport = HiveTransport(options, scope, logger)
        transport.init()
        val channel = PeerConnection().createDataChannel("dyte")!!
        // Forty repeated SDP lines make the JSON long enough to split into three non-empty parts.
        val message = DCMessage("offer", mapOf("sdp" to JsonPrimitive("v=0\r\n".repeat(40))))
        val json = Json.encodeToString(DCMessage.serializer(), message)
        // The part size is length / 3 + 1, so for example 300 characters give parts of 101, 101
        // and 98. parts.size is what each chunk reports as the total.
        val parts = json.chunked(json.length / 3 + 1)
        // UNDISPATCHED runs the block at once up to its first suspension, so first{} is already
        // collecting when the chunks are emitted.
        val received = async(start = CoroutineStart.UNDISPATCHED) {
            transport.outgoingEvents.first { it.name == "datachannel" }
        }
        for (index in listOf(2, 0, 1)) {
            assertFalse(received.isCompleted)
            // Each chunk names message m1, the total part count and its own index. These let the
            // parts be put back in sequence despite arriving out of order.
            val chunk = Json.encodeToString(DCMessageChunked.serializer(), DCMessageChunked("m1", parts.size, index, parts[index]))
            transport.signaling.events.emit(HiveEvent("datachannel", mapOf("channel" to channel, "message" to chunk)))
        }
        val event = withTimeout(5000) { received.await() }
        // The joined message is expected under parsedMessage in the event's data map.
        val parsed = (event.data as Map<*, *>)["parsedMessage"] as DCMessage
        assertEquals("offer", parsed.type)
        assertEquals(message.payload, parsed.payload)
        scope.cancel()
    }
}
