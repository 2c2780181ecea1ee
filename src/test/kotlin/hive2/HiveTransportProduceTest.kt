/*
 * Checks the send path of the transport. A send-only transport connects through a local peer
 * connection playing the server, then produces an Opus audio track. The producer it returns
 * carries the id from the server's returnProduce reply. A collector on the outgoing events answers
 * connect with returnConnect and produce with returnProduce, passing each event's offer through
 * the same answer helper.
 */
package hive2

import client.CodecSettings
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.SessionDescription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rtp.Logger2

class HiveTransportProduceTest {
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    /**
     * Sets the offer as remote, creates an answer and sets it as local before returning it. The
     * same server connection then answers each following offer in turn.
     */
    private suspend fun answer(server: PeerConnection, offer: SessionDescription): SessionDescription {
        server.setRemoteDescription(offer)
        return server.createAnswer(OfferAnswerOptions()).also { server.setLocalDescription(it) }
    }

    @Test
    fun producerIsMadeFromTheServersReplyOnceConnected() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val options = TransportOptions("t1", RtpTransceiverDirection.SendOnly, null, emptyList(), null, null, null, null)
        val transport = HiveTransport(options, scope, logger)
        transport.init()
        val server = PeerConnection()
        scope.launch {
            transport.outgoingEvents.collect { event ->
                when (event.name) {
                    "connect" -> transport.incomingEvents.emit(
                        HiveEvent("returnConnect", answer(server, event.data as SessionDescription))
                    )
                    "produce" -> {
                        // The produce event's data is a map whose offer entry holds the
                        // transport's new offer. The reply pairs the server's answer with the
                        // producer id p1.
                        val offer = (event.data as Map<*, *>)["offer"] as SessionDescription
                        val reply = mapOf("answer" to answer(server, offer), "producerId" to "p1")
                        transport.incomingEvents.emit(HiveEvent("returnProduce", reply))
                    }
                }
            }
        }
        withTimeout(5000) { transport.connect() }
        // Connect must leave the transport connected before produce is tried.
        assertTrue(transport.isConnected)
        val config = ProducerConfig(AudioStreamTrack(), MediaStream(), null, CodecSettings("opus", null), false, null, null, null)
        // The timeout bounds the wait for returnProduce; p1 can only come from the reply built
        // above.
        val producer = withTimeout(5000) { transport.produce(config) }
        assertEquals("p1", producer.producerId)
        scope.cancel()
    }
}
