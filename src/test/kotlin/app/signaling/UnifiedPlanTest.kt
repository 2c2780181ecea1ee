/*
 * Tests UnifiedPlan end to end against a real engine. Each test first validates the engine's own
 * capabilities and a small router set, then negotiates them. It then calls run on a transport in
 * one direction before sending or receiving. The send test produces a VP8 track and inspects the
 * RTP parameters handed back. The receive test feeds consumer parameters for an opus producer and
 * inspects the track and stream built from them.
 */
package app.signaling

import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import media.CandidateType
import media.DtlsFingerprint
import media.DtlsParameters
import media.DtlsRole2
import media.IceCandidate
import media.IceParameters
import media.RtpNegotiation
import media.TransportDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.RtpEncodingParameters
import kotlinx.coroutines.delay
import rtp.LocalRtpCodecParameters
import rtp.LocalRtpParameters
import rtp.RtcpParameters
import rtp.Logger2
import rtp.RtcpFeedback
import rtp.RtpCapabilities
import rtp.RtpHeaderExtension
import rtp.RtpMediaType

class UnifiedPlanTest {
    /**
     * Discards all log output.
     */
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    @Test
    fun producesTrackAgainstRemoteAnswer() = runBlocking {
        val handler = UnifiedPlan(logger)
        val local = handler.getRtpCapabilities()
        // The router offers VP8 at 101 with nack and nack pli feedback, rtx at 102 tied to 101
        // through apt, and only the mid header extension.
        val router = RtpCapabilities(
            mutableListOf(
                LocalRtpCodecParameters(mimeType = "video/VP8", preferredPayloadType = 101, clockRate = 90000,
                    rtcpFeedback = mutableListOf(RtcpFeedback("nack", ""), RtcpFeedback("nack", "pli"))),
                LocalRtpCodecParameters(mimeType = "video/rtx", preferredPayloadType = 102, clockRate = 90000,
                    parameters = mutableMapOf("apt" to JsonPrimitive(101))),
            ),
            mutableListOf(RtpHeaderExtension(RtpMediaType.RTCRtpMediaTypeVideo, "urn:ietf:params:rtp-hdrext:sdes:mid", 1)),
        )
        listOf(local, router).forEach { RtpNegotiation.validateCapabilities(it) }
        val extended = RtpNegotiation.getNegotiatedCapabilities(local, router)

        // A send transport against an ice-lite remote, with one host candidate on udp port 40000
        // and a sha-256 fingerprint; the other arguments are empty or null, apart from the
        // negotiated capabilities.
        handler.run(
            TransportParams(
                TransportDirection.send,
                IceParameters("ufrag", "pwd", iceLite = true),
                listOf(IceCandidate(foundation = "1", priority = 1, ip = "127.0.0.1", port = 40000, type = CandidateType.host, transport = "udp")),
                DtlsParameters(DtlsRole2.auto, listOf(DtlsFingerprint("sha-256", "AA:BB"))),
                null, emptyList(), null, null, emptyMap(), extended,
            )
        )
        val track = VideoStreamTrack()
        val result = handler.send(ProducerConfig(track, emptyList(), null, null, MediaStream("s1")))

        // The first transceiver added gets mid "0", which is also the id returned for the
        // producer.
        assertEquals("0", result.localId)
        assertEquals("0", result.rtpParameters.mid)
        // The local payload types of the engine, with its rtx.
        assertEquals(listOf("video/VP8" to 96, "video/rtx" to 97), result.rtpParameters.codecs.map { it.mimeType to it.preferredPayloadType })
        // Both feedback entries survive negotiation: one is plain nack, the other nack with pli as
        // its parameter.
        assertEquals(listOf("nack", "nack"), result.rtpParameters.codecs[0].rtcpFeedback.map { it.type })
        assertTrue(result.rtpParameters.rtcp!!.cname!!.isNotEmpty())
        // A single encoding is produced, and it has an ssrc assigned.
        assertEquals(1, result.rtpParameters.encodings!!.size)
        assertTrue(result.rtpParameters.encodings!![0].ssrc != null)
        assertEquals(track, result.rtpSender!!.track)
        // run was called once, so stats come back for exactly one transport.
        assertEquals(1, handler.getTransportStats().size)
    }

    @Test
    fun receivesTrackOfferedByRemoteSdp() = runBlocking {
        val handler = UnifiedPlan(logger)
        val local = handler.getRtpCapabilities()
        val router = RtpCapabilities(
            mutableListOf(LocalRtpCodecParameters(mimeType = "audio/opus", preferredPayloadType = 100, clockRate = 48000, numChannels = 2)),
            mutableListOf(),
        )
        listOf(local, router).forEach { RtpNegotiation.validateCapabilities(it) }
        handler.run(
            TransportParams(
                TransportDirection.recv,
                IceParameters("ufrag", "pwd"),
                emptyList(),
                DtlsParameters(DtlsRole2.auto, listOf(DtlsFingerprint("sha-256", "AA:BB"))),
                null, emptyList(), null, null, emptyMap(), RtpNegotiation.getNegotiatedCapabilities(local, router),
            )
        )
        delay(100)
        // Parameters as a server would give them for an existing producer: mid 5, opus at payload
        // 100 with stereo, ssrc 1234 and a cname.
        val consumerParameters = LocalRtpParameters(
            mid = "5",
            codecs = mutableListOf(
                LocalRtpCodecParameters(mimeType = "audio/opus", payloadType = 100, clockRate = 48000, numChannels = 2,
                    parameters = mutableMapOf("sprop-stereo" to JsonPrimitive(1)))
            ),
            encodings = listOf(RtpEncodingParameters(ssrc = 1234)),
            rtcp = RtcpParameters(cname = "peer-cname"),
        )
        val binding = handler.receive(ProducerInfo("track-1", RtpMediaType.RTCRtpMediaTypeAudio, consumerParameters))

        // The local id follows the given mid, and the track takes the producer id passed as the
        // first argument of ProducerInfo.
        assertEquals("5", binding.localId)
        assertEquals("track-1", binding.track.id)
        assertEquals(MediaStreamTrackKind.Audio, binding.track.kind)
        // The remote offer names the stream after the producer's cname.
        assertEquals("peer-cname", binding.stream.id)
    }
}
