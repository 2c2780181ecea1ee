/*
 * Tests the SDP parser and writer. A hand-written offer with two sections is parsed field by
 * field. It is then written back, and every input line must be present and a second round trip
 * must be stable. An offer from the WebRTC engine, with an audio section, two video sections and a
 * data channel section, is parsed and rewritten. The engine must then accept the rewritten offer
 * as its local description.
 */
package sdp

import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpEncodingParameters
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.SessionDescription
import com.shepeliev.webrtckmp.SessionDescriptionType
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rtp.MediaDirection

class SdpUtilsTest {
    /**
     * The lines are joined with CRLF, including after the last line, as SDP requires.
     */
    private val handWritten = listOf(
        "v=0",
        "o=- 4611731400430051336 2 IN IP4 127.0.0.1",
        "s=-",
        "c=IN IP4 0.0.0.0",
        "t=0 0",
        "a=group:BUNDLE 0 1",
        "a=msid-semantic: WMS stream",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111 0",
        "c=IN IP4 0.0.0.0",
        "a=rtcp:9 IN IP4 0.0.0.0",
        "a=candidate:1 1 udp 2122260223 192.0.2.1 54400 typ host generation 0",
        "a=ice-ufrag:F7gI",
        "a=ice-pwd:x9cml/YzichV2+XlhiMu8g",
        "a=fingerprint:sha-256 D2:FA:0E:C3",
        "a=setup:actpass",
        "a=mid:0",
        "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level",
        "a=sendrecv",
        "a=msid:stream audio0",
        "a=rtcp-mux",
        "a=rtpmap:111 opus/48000/2",
        "a=rtcp-fb:111 transport-cc",
        "a=fmtp:111 minptime=10;useinbandfec=1",
        "a=rtpmap:0 PCMU/8000",
        "a=ssrc:1001 cname:abc",
        "m=video 9 UDP/TLS/RTP/SAVPF 96 97",
        "c=IN IP4 0.0.0.0",
        "a=mid:1",
        "a=sendonly",
        "a=rtpmap:96 VP8/90000",
        "a=rtcp-fb:96 nack pli",
        "a=rtcp-fb:96 trr-int 100",
        "a=rtpmap:97 rtx/90000",
        "a=fmtp:97 apt=96",
        "a=rid:r0 send",
        "a=rid:r1 send",
        "a=simulcast:send r0;r1",
        "a=ssrc-group:FID 2001 2002",
        "a=ssrc:2001 cname:abc",
        "a=ssrc:2001 msid:stream video0",
        "a=ssrc:2002 cname:abc",
    ).joinToString("\r\n", postfix = "\r\n")

    @Test
    fun parsesHandWrittenSdp() {
        val sdp = SdpUtils.parseSdp(handWritten)
        // One media section per m= line.
        assertEquals(2, sdp.media.size)
        val audio = sdp.media[0]
        assertEquals("audio", audio.type)
        assertEquals(9, audio.port)
        // Payloads are kept as the raw string from the m= line, while rtp below holds them parsed.
        assertEquals("111 0", audio.payloads)
        assertEquals(MediaDirection.SendRecv, audio.direction)
        // rtpmap entries keep the order of the m= line, so 111 comes before 0.
        assertEquals(listOf(111, 0), audio.rtp.map { it.payloadType })
        assertEquals("opus", audio.rtp[0].encodingName)
        assertEquals(48000, audio.rtp[0].clockRate)
        assertEquals("minptime=10;useinbandfec=1", audio.fmtp.single().config)
        assertEquals("transport-cc", audio.rtcpFb.single().type)
        // The candidate priority is parsed as a number.
        assertEquals(2122260223, audio.candidates.single().priority)
        assertEquals(1001L, audio.ssrcs.single().id)
        assertEquals("abc", audio.ssrcs.single().value)
        val video = sdp.media[1]
        assertEquals("1", video.mid)
        // Only the nack pli line lands in rtcpFb, because the trr-int line goes into its own list
        // below.
        assertEquals("nack", video.rtcpFb.single().type)
        assertEquals("pli", video.rtcpFb.single().parameter)
        assertEquals(100, video.rtcpFbTrrInt.single().interval)
        assertEquals(listOf("r0", "r1"), video.rids.map { it.id })
        assertEquals("FID", video.ssrcGroups.single().semantics)
        assertEquals("2001 2002", video.ssrcGroups.single().ssrcIds)
        // Each ssrc line becomes one entry keyed by its attribute, so this picks the msid line of
        // 2001.
        assertEquals("stream video0", video.ssrcs.first { it.attribute == "msid" }.value)
    }

    @Test
    fun writesParsedSdpBackLineForLine() {
        val written = SdpUtils.toSdpString(SdpUtils.parseSdp(handWritten))
        // Every line of the input comes back (the writer has its own order within a section).
        for (line in handWritten.trim().lines()) assertTrue("lost: $line", written.lines().contains(line))
        // The session's connection line comes before its timing line, as the SDP grammar orders them.
        assertEquals(handWritten.lines().take(5), written.lines().take(5))
        // Writing is a fixed point: parsing the output and writing it again must give exactly the
        // same text.
        assertEquals(written, SdpUtils.toSdpString(SdpUtils.parseSdp(written)))
    }

    @Test
    fun roundTripsEngineOffer() = runBlocking {
        val pc = PeerConnection()
        pc.addTransceiver(null, MediaStreamTrackKind.Audio, RtpTransceiverInit(RtpTransceiverDirection.RecvOnly))
        // The sending video transceiver belongs to stream s1.
        pc.addTransceiver(VideoStreamTrack(), MediaStreamTrackKind.Video, RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf("s1")))
        // The third transceiver sends three encodings with rids r0, r1 and r2.
        pc.addTransceiver(
            VideoStreamTrack(), MediaStreamTrackKind.Video,
            RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf("s1"), listOf("r0", "r1", "r2").map { RtpEncodingParameters(rid = it) })
        )
        pc.createDataChannel("chat")
        val offer = pc.createOffer(OfferAnswerOptions())

        val parsed = SdpUtils.parseSdp(offer.sdp)
        assertEquals(listOf("audio", "video", "video", "application"), parsed.media.map { it.type })
        assertEquals(listOf("0", "1", "2", "3"), parsed.media.map { it.mid })
        assertEquals(MediaDirection.RecvOnly, parsed.media[0].direction)
        // The engine's codec order for the sending video section, with an rtx after each codec.
        assertEquals(listOf("VP8", "rtx", "VP9", "rtx", "H264", "rtx"), parsed.media[1].rtp.map { it.encodingName })
        // The first sending video section carries exactly two distinct SSRC ids.
        assertEquals(2, parsed.media[1].ssrcs.map { it.id }.distinct().size)
        assertEquals(listOf("r0", "r1", "r2"), parsed.media[2].rids.map { it.id })
        // The data channel section gets its own SCTP port value.
        assertEquals(5000, parsed.media[3].sctpPort)

        val written = SdpUtils.toSdpString(parsed)
        assertEquals(written, SdpUtils.toSdpString(SdpUtils.parseSdp(written)))
        // The written offer must carry a simulcast line listing the three rids in order.
        assertTrue(written.contains("a=simulcast:send r0;r1;r2\r\n"))
        // The engine takes the rewritten offer as its local description.
        pc.setLocalDescription(SessionDescription(SessionDescriptionType.Offer, written))
        // The engine keeps the rewritten text exactly as its local description.
        assertEquals(written, pc.localDescription?.sdp)
    }
}
