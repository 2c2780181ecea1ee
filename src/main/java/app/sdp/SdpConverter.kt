/*
 * Stateless helpers that move data between parsed SDP objects and the RTP and DTLS parameter
 * types. parseRtpParameters builds codec and header-extension capabilities from the first audio
 * and first video sections. extractDtlsParameters derives a DTLS role and fingerprint from the
 * first active section. mergeOpusFmtp writes an offer's Opus stereo setting into an answer section
 * in place, and getCname reads a section's cname. The methods share no state and may be called in
 * any order.
 */
package app.sdp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import media.DtlsFingerprint
import media.DtlsParameters
import media.DtlsRole2
import media.SessionDescription
import rtp.LocalRtpCodecParameters
import rtp.LocalRtpParameters
import rtp.RtcpFeedback
import rtp.RtpCapabilities
import rtp.RtpHeaderExtension
import rtp.RtpMediaType
import sdp.SdpUtils

class SdpConverter {
    companion object {
        /**
         * Mutates answerMediaObject only for Opus codecs that also appear in the answer's rtpmap
         * list; other codecs are ignored.
         */
        fun mergeOpusFmtp(offerRtpParameters: LocalRtpParameters, answerMediaObject: MediaObject) {
            for (codec in offerRtpParameters.codecs) {
                // Throws IllegalArgumentException when a codec has no mime type; the lowercase
                // form makes "audio/OPUS" match too.
                val mimeType: String = requireNotNull(codec.mimeType).lowercase()
                if (mimeType == "audio/opus") {
                    val rtps: List<Rtpmap> = answerMediaObject.rtp ?: emptyList()
                    val rtp: Rtpmap? =
                            rtps.firstOrNull() { it.payloadType == codec.payloadType }
                    if (rtp != null) {
                        // Creates the fmtp list on the answer if it is absent, so a new entry can
                        // be appended to the same object that is read back below.
                        answerMediaObject.fmtp = answerMediaObject.fmtp ?: mutableListOf<Fmtp>()
                        var fmtps: List<Fmtp> = answerMediaObject.fmtp ?: emptyList<Fmtp>()
                        var fmtp: Fmtp? = fmtps.firstOrNull { it.payloadType == codec.payloadType }
                        if (fmtp == null) {
                            // No fmtp for this payload type yet, so an empty one is added and then
                            // filled from the merged map.
                            fmtp = Fmtp(codec.payloadType!!, "")
                            answerMediaObject.fmtp!!.add(fmtp)
                        }
                        val keyValueMap: MutableMap<String, JsonElement> =
                                SdpUtils.parseParams(fmtp.config).toMutableMap()
                        if (mimeType == "audio/opus") {
                            // The offer's sprop-stereo becomes the answer's stereo flag: any
                            // positive value, such as 2, gives stereo=1, and 0 gives stereo=0.
                            // When sprop-stereo is absent or not an integer, the existing
                            // parameters stay unchanged.
                            val spropStereo: Int? =
                                    codec.parameters.get("sprop-stereo")
                                            ?.intOrNull
                            if (spropStereo != null) {
                                keyValueMap.put(
                                        "stereo",
                                        JsonPrimitive(if (spropStereo > 0) 1 else 0)
                                )
                            }
                        }
                        // Rebuilds config from the map as key=value pairs joined by ";". For
                        // example, "minptime=10" plus sprop-stereo=1 becomes
                        // "minptime=10;stereo=1". A key that already existed is overwritten in
                        // place.
                        fmtp.config = ""
                        for (key: String in keyValueMap.keys) {
                            if (fmtp.config.length > 0) {
                                fmtp.config += ";"
                            }
                            fmtp.config += key + "=" + "" + keyValueMap.getValue(key).jsonPrimitive.content
                        }
                    }
                }
            }
        }

        /**
         * Throws when no section has both an ICE ufrag and a nonzero port, or when neither that
         * section nor the session carries a fingerprint.
         */
        fun extractDtlsParameters(sdpObject: SessionDescription): DtlsParameters {
            val mediaObject: MediaObject =
                    sdpObject.media.firstOrNull {
                        !it.iceUfrag.isNullOrEmpty() && it.port != null && it.port != 0
                    }
                            ?: throw Exception("No active media section found")
            // A fingerprint in the media section takes precedence over the session-level one.
            var fingerprint: SdpFingerprint? = mediaObject.fingerprint
            if (fingerprint == null) {
                fingerprint = sdpObject.fingerprint
            }
            if (fingerprint == null) {
                throw IllegalArgumentException("Required value was null.")
            }
            // "active" makes this side the DTLS client and "passive" the server; any other setup
            // value, such as "actpass", or none leaves the role as auto.
            var role: DtlsRole2 = DtlsRole2.auto
            val setup: String? = mediaObject.setup
            if (setup != null) {
                when (setup) {
                    "active" -> role = DtlsRole2.client
                    "passive" -> role = DtlsRole2.server
                }
            }
            return DtlsParameters(
                    role,
                    listOf(DtlsFingerprint(fingerprint.type, fingerprint.hash))
            )
        }

        fun parseRtpParameters(sdpObject: SessionDescription): RtpCapabilities {
            // Keyed by payload type in insertion order, so the codecs come out in rtpmap order. A
            // payload type seen again in a later section replaces the earlier codec but keeps its
            // first position.
            val codecs: MutableMap<Int, LocalRtpCodecParameters> =
                    LinkedHashMap<Int, LocalRtpCodecParameters>()
            val headerExtensions: MutableList<RtpHeaderExtension> = mutableListOf()
            var audioFound = false
            var videoFound = false
            for (mediaObject: MediaObject in sdpObject.media) {
                val kind: String = requireNotNull(mediaObject.type)
                // Only the first audio and the first video section are used; other kinds are skipped
                when (kind) {
                    "audio" -> if (audioFound) continue
                    "video" -> if (videoFound) continue
                    else -> continue
                }
                when (kind) {
                    "audio" -> audioFound = true
                    "video" -> videoFound = true
                }
                // Each audio or video section that is used must carry an rtpmap list, or parsing
                // stops with an exception.
                val rtps: List<Rtpmap> =
                        mediaObject.rtp ?: throw IllegalArgumentException("Required value was null.")
                for (rtp: Rtpmap in rtps) {
                    // The mime type joins the section kind with the encoding name, so "VP8" in a
                    // video section gives "video/VP8".
                    val codecParameters =
                            LocalRtpCodecParameters(
                                    mediaType = RtpMediaType.parse(kind),
                                    mimeType = "" + kind + "/" + rtp.encodingName,
                                    preferredPayloadType = rtp.payloadType,
                                    clockRate = rtp.clockRate,
                                    numChannels = rtp.channels,
                                    parameters = LinkedHashMap(),
                                    rtcpFeedback = mutableListOf()
                            )
                    val payloadType: Int =
                            requireNotNull(codecParameters.preferredPayloadType)
                    codecs.put(payloadType, codecParameters)
                }
                val fmtps: List<Fmtp> = mediaObject.fmtp ?: emptyList<Fmtp>()
                for (fmtp: Fmtp in fmtps) {
                    val keyValueMap: MutableMap<String, JsonElement> =
                            SdpUtils.parseParams(fmtp.config).toMutableMap()
                    // fmtp and rtcp-fb lines look codecs up in the whole map, so they can also
                    // match a payload type from an earlier section. Lines whose payload type has
                    // no codec are dropped.
                    val codec: LocalRtpCodecParameters? = codecs.get(fmtp.payloadType)
                    if (codec != null) {
                        if (keyValueMap.get("profile-level-id") != null) {
                            // Re-wrapped as a string primitive holding the element's text, so
                            // it is never kept as a number.
                            keyValueMap["profile-level-id"] =
                                    JsonPrimitive(keyValueMap["profile-level-id"]!!.jsonPrimitive.content)
                        }
                        // Replaces the codec's parameters wholesale with this fmtp's values; a
                        // second fmtp for the same payload type overwrites the first.
                        codec.parameters = keyValueMap.mapValues { it.value.jsonPrimitive }.toMutableMap()
                    }
                }
                val rtcpFbs: List<RtcpFb> = mediaObject.rtcpFb ?: emptyList<RtcpFb>()
                for (rtcpFb: RtcpFb in rtcpFbs) {
                    val codec: LocalRtpCodecParameters? = codecs.get(rtcpFb.payloadType)
                    if (codec != null) {
                        // Feedback entries are appended in SDP order, and duplicates are kept.
                        codec.rtcpFeedback.add(RtcpFeedback(rtcpFb.type, rtcpFb.parameter))
                    }
                }
                val exts: List<Ext> = mediaObject.ext ?: emptyList<Ext>()
                for (ext: Ext in exts) {
                    // Extensions that carry an encrypt-uri are left out; the others are tagged
                    // with the section's media kind.
                    if (ext.encryptUri.isNullOrEmpty()) {
                        headerExtensions.add(
                                RtpHeaderExtension(RtpMediaType.parse(kind), ext.uri, ext.value)
                        )
                    }
                }
            }
            return RtpCapabilities(codecs.values.toMutableList(), headerExtensions)
        }

        /**
         * Takes the value of the first ssrc line whose attribute is "cname". When the section has
         * no ssrcs or no cname, it returns an empty string.
         */
        fun getCname(offerMediaObject: MediaObject): String {
            val ssrcs: List<Ssrc> = offerMediaObject.ssrcs ?: emptyList<Ssrc>()
            val cname: Ssrc? = ssrcs.firstOrNull { it.attribute == "cname" }
            return (cname ?: Ssrc(value = "")).value
        }
    }
}
