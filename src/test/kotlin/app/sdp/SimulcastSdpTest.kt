/*
 * Tests the SDP rewriting helpers. The first test takes a real engine offer with one send-only
 * video track and expands its single ssrc into three simulcast layers. It then checks that the
 * engine still accepts the rewritten offer. The second test checks that opus stereo from an offer
 * lands in an answer's fmtp.
 */
package app.sdp

import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.SessionDescription
import com.shepeliev.webrtckmp.SessionDescriptionType
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import rtp.LocalRtpCodecParameters
import rtp.LocalRtpParameters
import sdp.SdpUtils

class SimulcastSdpTest {
    @Test
    fun addsSimulcastSsrcsToEngineOffer() = runBlocking {
        val pc = PeerConnection()
        val track = VideoStreamTrack()
        pc.addTransceiver(track, MediaStreamTrackKind.Video, RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf("s1")))
        val offer = SdpUtils.parseSdp(pc.createOffer(OfferAnswerOptions()).sdp)
        val video = offer.media[0]
        // The engine's offer has one FID group holding the primary ssrc and its retransmission
        // ssrc, in that order.
        val (ssrc, rtx) = video.ssrcGroups.single().ssrcIds.split(" ").map { it.toLong() }

        SimulcastSdp.addSimulcastSsrcs(video, 3)

        assertEquals("SIM", video.ssrcGroups[0].semantics)
        // Layers take consecutive ids: with ssrc 1000 and rtx 2000, the SIM group reads "1000 1001
        // 1002" and the FID groups pair 1001 with 2001 and 1002 with 2002.
        assertEquals("$ssrc ${ssrc + 1} ${ssrc + 2}", video.ssrcGroups[0].ssrcIds)
        assertEquals((0..2).map { "FID ${ssrc + it} ${rtx + it}" }, video.ssrcGroups.drop(1).map { "${it.semantics} ${it.ssrcIds}" })
        assertEquals(setOf("s1 ${track.id}"), video.ssrcs.filter { it.attribute == "msid" }.map { it.value }.toSet())
        assertEquals((0..2).map { ssrc + it }, SimulcastSdp.getFidGroups(video).map { it.ssrc })

        // The munged offer is still one the engine takes.
        val munged = SdpUtils.toSdpString(offer)
        pc.setLocalDescription(SessionDescription(SessionDescriptionType.Offer, munged))
        // Three layer ssrcs plus three retransmission ssrcs give six distinct ids.
        assertEquals(6, SdpUtils.parseSdp(pc.localDescription!!.sdp).media[0].ssrcs.map { it.id }.distinct().size)
    }

    @Test
    fun opusAnswerTakesStereoFromOffer() {
        val answer = SdpUtils.parseSdp(
            "v=0\r\no=- 1 1 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\n" +
                "a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n"
        ).media[0]
        val offer = LocalRtpParameters(
            codecs = mutableListOf(
                LocalRtpCodecParameters(mimeType = "audio/opus", payloadType = 111, parameters = mutableMapOf("sprop-stereo" to JsonPrimitive(1)))
            )
        )
        SdpConverter.mergeOpusFmtp(offer, answer)
        // The offer's sprop-stereo=1 is appended as stereo=1 after the answer's existing
        // parameters, which keep their order.
        assertEquals("minptime=10;useinbandfec=1;stereo=1", answer.fmtp.single().config)
    }
}
