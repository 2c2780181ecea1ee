/*
 * Runs a receive-only transport against a local peer connection acting as the server. A collector
 * answers the transport's outgoing connect and consume events with returnConnect and
 * returnConsume. The test checks that the consumer it yields has the server's consumer id, the
 * producer id it asked for, and the id of the track the server sends. Order matters: connect
 * completes first, then the server offers its audio track and applies the transport's answer, and
 * only then is consume called.
 */
package hive2

import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.SessionDescription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import rtp.Logger2

class HiveTransportConsumeTest {
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    @Test
    fun consumerGetsTheTrackOfTheStreamTheServerNames() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val options = TransportOptions("t1", RtpTransceiverDirection.RecvOnly, null, emptyList(), null, null, null, null)
        val transport = HiveTransport(options, scope, logger)
        transport.init()
        val server = PeerConnection()
        val sent = AudioStreamTrack()
        // Launched on the test's scope so requests are answered while the test thread waits on
        // connect and consume.
        scope.launch {
            transport.outgoingEvents.collect { event ->
                when (event.name) {
                    "connect" -> {
                        // The connect event carries the transport's offer, which the server
                        // answers and hands back as returnConnect.
                        server.setRemoteDescription(event.data as SessionDescription)
                        val answer = server.createAnswer(OfferAnswerOptions()).also { server.setLocalDescription(it) }
                        transport.incomingEvents.emit(HiveEvent("returnConnect", answer))
                    }
                    "consume" -> transport.incomingEvents.emit(
                        HiveEvent("returnConsume", HiveConsumerStateObject("c1", sent.id, "s1", false, false, MediaStreamTrackKind.Audio))
                    )
                }
            }
        }
        withTimeout(5000) { transport.connect() }
        // The returnConsume reply names sent.id and stream s1, matching this transceiver. The
        // track-id assertion therefore ties the consumer to this exact track.
        server.addTransceiver(sent, MediaStreamTrackKind.Audio, RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf("s1")))
        val offer = server.createOffer(OfferAnswerOptions())
        server.setLocalDescription(offer)
        // The server's offer reaches the transport through setRemoteOffer, and the answer it
        // returns is applied on the server. This completes the second negotiation before consume
        // runs.
        server.setRemoteDescription(transport.setRemoteOffer(offer))
        val info = ProducerInfo(null, "p1", "peer1", MediaStreamTrackKind.Audio, false, emptyMap())
        // consume returns a deferred, awaited under a 5 s timeout so a missing reply fails the
        // test instead of hanging it.
        val consumer = withTimeout(5000) { transport.consume(info).await() }
        assertEquals("c1", consumer.consumerId)
        assertEquals(sent.id, consumer.track.id)
        assertEquals("p1", consumer.producerId)
        scope.cancel()
    }
}
