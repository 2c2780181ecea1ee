/*
 * Tests capability negotiation between the local media engine and a router. A device loaded with
 * router capabilities must keep only the codecs and header extensions both sides support, using
 * the router's payload types and ids. The negotiation helpers must pair local and remote rtx
 * payload types and build sending parameters from local values. The H264 profile-level-id helpers
 * must choose an answer level or report a conflict. A silent logger and the codec builder below
 * serve all three tests.
 */
package media

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rtp.CodecParamUtils
import rtp.LocalRtpCodecParameters
import rtp.Logger2
import rtp.RtcpFeedback
import rtp.RtpCapabilities
import rtp.RtpHeaderExtension
import rtp.RtpMediaType

class RtpNegotiationTest {
    /**
     * Discards every message, so negotiation logging produces no output during tests.
     */
    private val logger = object : Logger2 {
        override fun debug(message: String) {}
        override fun warn(message: String) {}
        override fun error(message: String) {}
    }

    /**
     * Every codec gets nack, transport-cc and goog-remb feedback. Only opus gets two channels;
     * every other codec gets none. Int parameters stay numeric JSON primitives, and any other
     * value is stored as its string.
     */
    private fun codec(mime: String, pt: Int, rate: Int, vararg params: Pair<String, Any>) = LocalRtpCodecParameters(
        mimeType = mime,
        preferredPayloadType = pt,
        clockRate = rate,
        numChannels = if (mime == "audio/opus") 2 else null,
        parameters = params.associate { (k, v) -> k to (if (v is Int) JsonPrimitive(v) else JsonPrimitive(v.toString())) }.toMutableMap(),
        rtcpFeedback = mutableListOf(RtcpFeedback("nack", ""), RtcpFeedback("transport-cc", ""), RtcpFeedback("goog-remb", "")),
    )

    /** Router side: opus, VP8 with rtx, and H264 in the Main profile only. */
    private fun routerCaps() = RtpCapabilities(
        mutableListOf(
            codec("audio/opus", 100, 48000),
            codec("video/VP8", 101, 90000),
            codec("video/rtx", 102, 90000, "apt" to 101),
            codec("video/H264", 103, 90000, "packetization-mode" to 1, "profile-level-id" to "4d001f"),
        ),
        mutableListOf(
            RtpHeaderExtension(RtpMediaType.RTCRtpMediaTypeVideo, "urn:ietf:params:rtp-hdrext:sdes:mid", 1),
            RtpHeaderExtension(RtpMediaType.RTCRtpMediaTypeVideo, "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", 5),
            RtpHeaderExtension(RtpMediaType.RTCRtpMediaTypeVideo, "urn:example:unknown", 9),
        ),
    )

    @Test
    fun deviceLoadNegotiatesWithTheEngineCapabilities() = runBlocking {
        val device = Device(logger)
        device.load(routerCaps())
        assertTrue(device.canProduce(RtpMediaType.RTCRtpMediaTypeAudio))
        assertTrue(device.canProduce(RtpMediaType.RTCRtpMediaTypeVideo))
        val caps = device.deviceProvider()!!
        // The Main-profile H264 of the router does not match the engine's Constrained Baseline.
        assertEquals(listOf("audio/opus", "video/VP8", "video/rtx"), caps.codecs!!.map { it.mimeType })
        // The payload types are the router's 100 to 102, not the engine's own.
        assertEquals(listOf(100, 101, 102), caps.codecs!!.map { it.payloadType })
        // The rtx apt still points at VP8's router payload type, 101.
        assertEquals("101", caps.codecs!![2].parameters["apt"]!!.content)
        // Only extensions both sides know, with the router's ids.
        assertEquals(listOf(1, 5), caps.headerExtensions.map { it.preferredId })
    }

    @Test
    fun sendParametersUseLocalPayloadTypesAndTransportCc() {
        val local = RtpCapabilities(
            mutableListOf(codec("video/VP8", 96, 90000), codec("video/rtx", 97, 90000, "apt" to 96)),
            mutableListOf(
                RtpHeaderExtension(RtpMediaType.RTCRtpMediaTypeVideo, "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", 3),
            ),
        )
        // Both sides are validated before negotiation, which takes the local side first.
        listOf(local, routerCaps()).forEach { RtpNegotiation.validateCapabilities(it) }
        val extended = RtpNegotiation.getNegotiatedCapabilities(local, routerCaps())
        // VP8 is the only codec both sides share, and its rtx pair is local 97 with router 102.
        assertEquals(97, extended.codecs.single().localRtxPayloadType)
        assertEquals(102, extended.codecs.single().remoteRtxPayloadType)

        val send = RtpNegotiation.toSendingRemoteRtpParameters(RtpMediaType.RTCRtpMediaTypeVideo, extended)
        // Sending parameters use the local payload types 96 and 97, and the rtx apt refers to
        // local 96.
        assertEquals(listOf(96, 97), send.codecs.map { it.preferredPayloadType })
        assertEquals("96", send.codecs[1].parameters["apt"]!!.content)
        // The transport-wide cc extension keeps the local id 3, not the router's 5.
        assertEquals(3, send.headerExtensions.single().id)
        // With transport-cc negotiated, REMB feedback is dropped and the rest kept.
        assertEquals(listOf("nack", "transport-cc"), send.codecs[0].rtcpFeedback.map { it.type })
        // No audio codec was negotiated, so the audio sending parameters have none.
        assertTrue(RtpNegotiation.toSendingRemoteRtpParameters(RtpMediaType.RTCRtpMediaTypeAudio, extended).codecs.isEmpty())
    }

    @Test
    fun h264ProfileLevelIdAnswer() {
        // Builds a parameter map with the given profile-level-id, adding level-asymmetry-allowed=1
        // when asym is set.
        fun p(id: String, asym: Boolean = false) = mutableMapOf<String, JsonPrimitive?>(
            "profile-level-id" to JsonPrimitive(id),
        ).also { if (asym) it["level-asymmetry-allowed"] = JsonPrimitive(1) }
        // Without asymmetry, the answer takes the lower level: the last byte 0x15 is below 0x1f.
        assertEquals("42e015", CodecParamUtils.negotiateProfileLevelId(p("42e01f"), p("42e015")))
        // When both sides allow asymmetry, the answer keeps the first side's level, 1f.
        assertEquals("42e01f", CodecParamUtils.negotiateProfileLevelId(p("42e01f", true), p("42e015", true)))
        // 4d (Main) with constraint_set1 is Constrained Baseline too.
        assertFalse(CodecParamUtils.hasConflictingParams(p("42e01f"), p("4de01f")))
        // Profile byte 64, the High profile, does not match Constrained Baseline, so it conflicts.
        assertTrue(CodecParamUtils.hasConflictingParams(p("42e01f"), p("640c1f")))
        // The result equals the first argument, since its level 0b is the lower of the two.
        assertEquals("42f00b", CodecParamUtils.negotiateProfileLevelId(p("42f00b"), p("42e01f")))
        // With no profile-level-id on either side there is nothing to answer, so the result is
        // null.
        assertEquals(null, CodecParamUtils.negotiateProfileLevelId(mutableMapOf(), mutableMapOf()))
    }
}
