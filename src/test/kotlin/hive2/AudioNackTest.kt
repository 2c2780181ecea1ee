/*
 * Checks that a receive-only transport answering an offer from a second peer connection puts a
 * NACK feedback line for the offered audio payload into its answer. It also checks that the
 * transport-cc feedback line for that payload is still there. The server connection creates the
 * offer and sets it locally before the transport answers it.
 */
package hive2

import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import rtp.Logger2

class AudioNackTest {
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    @Test
    fun answerToARenegotiationAddsNackForTheAudioPayloadAndKeepsItsFeedback() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val options = TransportOptions("t1", RtpTransceiverDirection.RecvOnly, null, emptyList(), null, null, null, null)
        val transport = HiveTransport(options, scope, logger)
        transport.init()
        val server = PeerConnection()
        server.addTransceiver(AudioStreamTrack(), MediaStreamTrackKind.Audio, RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf("s1")))
        val offer = server.createOffer(OfferAnswerOptions())
        server.setLocalDescription(offer)
        val answer = transport.setRemoteOffer(offer).sdp
        // The regex captures the first payload type after the protocol on the m=audio line. In
        // "m=audio 9 UDP/TLS/RTP/SAVPF 111 63" it captures 111, so the checks below look for
        // a=rtcp-fb:111 lines.
        val payload = Regex("m=audio \\d+ \\S+ (\\d+)").find(answer)!!.groupValues[1]
        // Passing the answer as the failure message prints the whole SDP when a line is missing.
        assertTrue(answer, answer.contains("a=rtcp-fb:$payload nack"))
        assertTrue(answer, answer.contains("a=rtcp-fb:$payload transport-cc"))
        // Cancelling the scope given to the transport cancels every coroutine launched in it, so
        // none outlives the test.
        scope.cancel()
    }
}
