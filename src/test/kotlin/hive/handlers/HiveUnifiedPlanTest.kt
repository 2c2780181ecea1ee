/*
 * Tests the send path of HiveUnifiedPlan with real peer connections. sender makes a send-only
 * plan, and send offers a track with a codec choice. answer plays the server: it answers the offer
 * on a second connection and hands that answer to the callback carried by the send result. All
 * plans run on one scope, which is cancelled after each test.
 */
package hive.handlers

import client.CodecSettings
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import sdp.SdpUtils

class HiveUnifiedPlanTest {
    private val scope = CoroutineScope(Dispatchers.Default)

    @After
    fun tearDown() = scope.cancel()

    private suspend fun sender() = HiveUnifiedPlan(scope, null).apply {
        init(InitOptions(RtpTransceiverDirection.SendOnly, null, null, null) {})
    }

    /** The server side: answers the offer and gives what the plan's callback returns. */
    private suspend fun answer(result: SendResult): String? {
        val server = PeerConnection()
        server.setRemoteDescription(result.offer)
        val answer = server.createAnswer(OfferAnswerOptions())
        server.setLocalDescription(answer)
        // Returns what the plan's callback yields, which the tests expect to be the mid of the
        // track just sent.
        return result.func(answer)
    }

    private suspend fun send(plan: HiveUnifiedPlan, track: MediaStreamTrack, codec: CodecSettings) =
        plan.send(SendRequest(track, MediaStream("stream"), false, null, codec))

    @Test
    fun videoIsPinnedToTheAskedCodec() = runBlocking {
        val plan = sender()
        val track = VideoStreamTrack()
        val result = send(plan, track, CodecSettings("H264", listOf("x-google-start-bitrate=1000")))

        val video = SdpUtils.parseSdp(result.offer.sdp).media.single()
        // Only H264 at payload 102 is left in the offer, and all of its feedback lines refer to
        // that payload.
        assertEquals("102", video.payloads)
        assertEquals(listOf("H264"), video.rtp.map { it.encodingName })
        // The extra setting from CodecSettings becomes its own fmtp line, placed after the
        // engine's line.
        assertEquals(
            listOf("level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f", "x-google-start-bitrate=1000"),
            video.fmtp.map { it.config }
        )
        assertTrue(video.rtcpFb.isNotEmpty() && video.rtcpFb.all { it.payloadType == 102 })
        // Here rtpParameters is the ssrc of the offered video.
        assertEquals(video.ssrcs.first().id, result.rtpParameters)

        assertEquals("0", answer(result))
        assertEquals(track, plan.transceivers["0"]!!.sender.track)
    }

    @Test
    fun opusGetsDtxAndNack() = runBlocking {
        val plan = sender()
        // Sending and answering video first puts audio at m-line index 1, with mid 1.
        send(plan, VideoStreamTrack(), CodecSettings("VP8", null)).also { answer(it) }
        val result = send(plan, AudioStreamTrack(), CodecSettings("opus", null))

        val media = SdpUtils.parseSdp(result.offer.sdp).media
        // usedtx=1 is appended to the existing opus fmtp parameters.
        assertEquals("minptime=10;useinbandfec=1;usedtx=1", media[1].fmtp.single().config)
        assertEquals(listOf("transport-cc", "nack"), media[1].rtcpFb.map { it.type })
        assertEquals("1", answer(result))
    }
}
