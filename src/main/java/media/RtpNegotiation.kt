/*
 * Negotiates RTP codecs and header extensions between a local and a remote capability set, then
 * turns the agreed result into parameter sets for each side. getNegotiatedCapabilities walks the
 * remote codecs, pairs each with a matching local codec, adds RTX payload types in a second pass
 * and maps header extensions with their direction seen from the local side. Its
 * media.RtpCapabilities result is the input that toRemoteCapabilities,
 * toSendingRemoteRtpParameters, toSendingRtpParameters, hasCodecOfKind and hasCompatibleCodec
 * read. The validate and normalize helpers check inputs in place, throwing on missing required
 * fields and filling defaults such as empty parameter values, encryption off and a SendRecv
 * direction. Matching H264 codecs can have their parameter maps rewritten during negotiation.
 */
package media

import com.shepeliev.webrtckmp.RtpEncodingParameters
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import rtp.CodecParamUtils
import rtp.ExtendedRtpCodec
import rtp.ExtendedRtpHeaderExtension
import rtp.HeaderExtensionParameters
import rtp.LocalRtpCodecParameters
import rtp.LocalRtpParameters
import rtp.MediaDirection
import rtp.RtpMediaType
import rtp.RtcpFeedback
import rtp.RtcpParameters
import rtp.RtpCapabilities
import rtp.RtpHeaderExtension

class RtpNegotiation {
    companion object Negotiator {

        /**
         * Normalizes the given parameters, then answers whether the negotiated set has a codec
         * whose remote payload type equals the first local codec's payload type. Example: a first
         * codec with payloadType 101 and a negotiated entry with remotePayloadType 101 gives true;
         * an empty codec list or null capabilities give false.
         */
        internal fun hasCompatibleCodec(
            rtpParameters: LocalRtpParameters,
            extendedRtpCapabilities: media.RtpCapabilities?
        ): Boolean {
            // Runs before the empty and null checks, so the parameters are normalized in place,
            // and a header extension missing its URI or id throws, even when the answer would be
            // false.
            validateRtpParameters(rtpParameters)

            if (rtpParameters.codecs.isEmpty()) {
                return false
            }

            // Only the first codec counts; later codecs, including an RTX entry after it, do not
            // affect the result.
            val first = rtpParameters.codecs.first()

            if (extendedRtpCapabilities == null) {
                return false
            }

            return extendedRtpCapabilities.codecs.any {
                it.remotePayloadType == first.payloadType
            }
        }


        /**
         * An empty negotiated codec list gives false.
         */
        internal fun hasCodecOfKind(
            kind: RtpMediaType,
            extendedRtpCapabilities: media.RtpCapabilities
        ): Boolean {
            return extendedRtpCapabilities.codecs.any {
                it.kind == kind
            }
        }

        /**
         * Builds the negotiated set in three passes: main codecs in remote order, then RTX payload
         * types for them, then header extensions. A null codec list on either side, or a matched
         * local codec without mediaType or clockRate, throws on the assertions; validateCodec sets
         * mediaType from the mime type.
         */
        @Throws(Exception::class)
        internal fun getNegotiatedCapabilities(
            localCaps: RtpCapabilities,
            remoteCaps: RtpCapabilities,
        ): media.RtpCapabilities {
            val caps = media.RtpCapabilities(mutableListOf(), mutableListOf())

            // RTX entries are skipped here because they can only be paired once their main codec
            // is known; the second loop attaches them.
            for (remoteCodec in remoteCaps.codecs!!) {
                if (isRtxCodec(remoteCodec)) continue

                // The first local codec passing a strict match wins. With modify set, an H264
                // match rewrites profile-level-id in both codecs, and only the matching pair is
                // touched because that rewrite happens just before codecsMatch returns true.
                val matchingLocalCodec = localCaps.codecs!!
                    .find { codecsMatch(it, remoteCodec, strict = true, modify = true) }

                if (matchingLocalCodec != null) {
                    // RTX payload types start as null and are filled by the next loop only when
                    // both sides offer RTX for this codec.
                    val codec = ExtendedRtpCodec(
                        mimeType = matchingLocalCodec.mimeType,
                        kind = matchingLocalCodec.mediaType!!,
                        clockRate = matchingLocalCodec.clockRate!!,
                        channels = matchingLocalCodec.numChannels,
                        localPayloadType = matchingLocalCodec.preferredPayloadType,
                        localRtxPayloadType = null,
                        remotePayloadType = remoteCodec.preferredPayloadType,
                        remoteRtxPayloadType = null,
                        localParameters = matchingLocalCodec.parameters,
                        remoteParameters = remoteCodec.parameters,
                        rtcpFeedback = intersectRtcpFeedback(matchingLocalCodec, remoteCodec)
                    )
                    caps.codecs.add(codec)
                }
            }

            // Pairs each negotiated codec with RTX entries whose apt parameter names its payload
            // type, comparing rendered text. Example: a local RTX whose apt is the number 100
            // renders as 100 and matches a codec with localPayloadType 100.
            for (capCodec in caps.codecs) {
                val localCodec = localCaps.codecs!!.find {
                    isRtxCodec(it) && it.parameters["apt"].toString() == capCodec.localPayloadType.toString()
                }

                val remoteCodec = remoteCaps.codecs!!.find {
                    isRtxCodec(it) && it.parameters["apt"].toString() == capCodec.remotePayloadType.toString()
                }

                // Both sides need a matching RTX entry; if only one has it, both RTX payload types
                // stay null and no RTX codec is emitted later.
                if (localCodec != null && remoteCodec != null) {
                    capCodec.localRtxPayloadType = localCodec.preferredPayloadType
                    capCodec.remoteRtxPayloadType = remoteCodec.preferredPayloadType
                }
            }

            // Extensions follow remote order and are kept only when the local side has the same
            // URI with a compatible kind. The send id comes from the local preferred id, the
            // receive id from the remote one; a missing id or local encrypt flag makes
            // requireNotNull throw, and validateExtension defaults the flag to false.
            for (remoteExt in remoteCaps.headerExtensions) {
                val matchingLocalExt = localCaps.headerExtensions.find {
                    isSameHeaderExtension(it, remoteExt)
                }
                if (matchingLocalExt != null) {
                    val ext = ExtendedRtpHeaderExtension(
                        kind = remoteExt.kind!!,
                        uri = remoteExt.uri as String,
                        sendId = requireNotNull(matchingLocalExt.preferredId),
                        recvId = requireNotNull(remoteExt.preferredId),
                        encrypt = requireNotNull(matchingLocalExt.preferredEncrypt),
                        direction = MediaDirection.SendRecv
                    )
                    // The remote direction is mirrored into the local view: remote RecvOnly means
                    // the local side sends, so it becomes SendOnly, and the reverse. A null remote
                    // direction falls to else and keeps the SendRecv set at construction.
                    when (remoteExt.direction) {
                        MediaDirection.SendRecv -> {
                            ext.direction = MediaDirection.SendRecv
                        }

                        MediaDirection.RecvOnly -> {
                            ext.direction = MediaDirection.SendOnly
                        }

                        MediaDirection.SendOnly -> {
                            ext.direction = MediaDirection.RecvOnly
                        }

                        MediaDirection.Inactive -> {
                            ext.direction = MediaDirection.Inactive
                        }

                        else -> {}
                    }
                    caps.headerExtensions.add(ext)
                }
            }
            return caps
        }


        /**
         * Describes the negotiated set as the remote side sees it: remote payload types and
         * receive ids, but the local codec parameters. Each RTX entry is added right after its
         * main codec, and only SendRecv or RecvOnly extensions are kept.
         */
        internal fun toRemoteCapabilities(
            extendedRtpCapabilities: media.RtpCapabilities
        ): RtpCapabilities {
            val caps = RtpCapabilities(mutableListOf(), mutableListOf())
            for (capCodec in extendedRtpCapabilities.codecs) {
                val codec = LocalRtpCodecParameters(
                    mediaType = capCodec.kind,
                    mimeType = capCodec.mimeType,
                    payloadType = capCodec.remotePayloadType,
                    clockRate = capCodec.clockRate,
                    numChannels = capCodec.channels,
                    parameters = capCodec.localParameters,
                    rtcpFeedback = capCodec.rtcpFeedback.toMutableList()
                )

                caps.codecs!!.add(codec)

                // Add RTX codec if present.
                if (capCodec.remoteRtxPayloadType != null) {
                    // The mime type ending in /rtx lets isRtxCodec recognize this entry; apt holds
                    // the remote main payload type as a string primitive.
                    val rtxCodec = LocalRtpCodecParameters(
                        mediaType = capCodec.kind,
                        mimeType = RtpMediaType.nameOf(capCodec.kind) + "/rtx",
                        payloadType = capCodec.remoteRtxPayloadType,
                        clockRate = capCodec.clockRate,
                        parameters = mutableMapOf("apt" to JsonPrimitive(capCodec.remotePayloadType!!.toString())),
                        rtcpFeedback = mutableListOf()
                    )

                    caps.codecs!!.add(rtxCodec)
                }
            }

            for (capExt in extendedRtpCapabilities.headerExtensions) {
                // Ignore RTP extensions not valid for remote.
                if (capExt.direction != MediaDirection.SendRecv && capExt.direction != MediaDirection.RecvOnly) continue

                val ext = RtpHeaderExtension(
                    kind = capExt.kind,
                    uri = capExt.uri,
                    preferredId = capExt.recvId,
                    preferredEncrypt = capExt.encrypt,
                    direction = capExt.direction
                )

                caps.headerExtensions.add(ext)
            }

            return caps
        }

        /**
         * Builds the parameters the remote side uses for what the local side sends, for one media
         * kind: local payload types paired with the remote codec parameters. A codec without a
         * local payload type throws on the assertion; mid and encodings are left empty.
         */
        internal fun toSendingRemoteRtpParameters(
            kind: RtpMediaType,
            extendedRtpCapabilities: media.RtpCapabilities
        ): LocalRtpParameters {
            val rtpParameters = LocalRtpParameters(
                mid = null,
                codecs = mutableListOf(),
                headerExtensions = mutableListOf(),
                encodings = listOf(),
                rtcp = RtcpParameters()
            )

            for (capCodec in extendedRtpCapabilities.codecs) {
                // Codecs of the other kind are skipped, while for extensions below a null kind
                // matches any kind.
                if (capCodec.kind != kind) continue

                val codec = LocalRtpCodecParameters(
                    mimeType = capCodec.mimeType,
                    clockRate = capCodec.clockRate,
                    numChannels = capCodec.channels,
                    parameters = capCodec.remoteParameters,
                    rtcpFeedback = capCodec.rtcpFeedback.toMutableList(),
                    preferredPayloadType = capCodec.localPayloadType!!
                )

                rtpParameters.codecs.add(codec)

                // Add RTX codec if present.
                if (capCodec.localRtxPayloadType != null) {
                    // The RTX entry takes the local RTX payload type with apt pointing at the
                    // local main payload type, keeping the codec-then-RTX order that filterCodecs
                    // depends on.
                    val rtxCodec = LocalRtpCodecParameters(
                        mimeType = RtpMediaType.nameOf(kind) + "/rtx",
                        clockRate = capCodec.clockRate,
                        parameters = mutableMapOf("apt" to JsonPrimitive(capCodec.localPayloadType.toString())),
                        preferredPayloadType = capCodec.localRtxPayloadType!!
                    )

                    rtpParameters.codecs.add(rtxCodec)
                }
            }

            for (capExt in extendedRtpCapabilities.headerExtensions) {
                // Ignore RTP extensions not valid for sending.
                if (capExt.kind != null && capExt.kind != kind) continue

                if (capExt.direction != MediaDirection.SendRecv && capExt.direction != MediaDirection.SendOnly) continue;

                // Extensions use the local send id, and the parameters string is always empty.
                val ext = HeaderExtensionParameters(
                    uri = capExt.uri,
                    id = capExt.sendId,
                    encrypted = capExt.encrypt,
                    parameters = ""
                )

                rtpParameters.headerExtensions.add(ext)
            }

            // Reduce codecs' RTCP feedback. Use Transport-CC if available, REMB
            // otherwise.
            if (rtpParameters.headerExtensions.any { it.uri == "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01" }) {
                // Example: a codec with nack, goog-remb and transport-cc feedback ends with nack
                // and transport-cc. The check runs after the send-direction filter, so a RecvOnly
                // transport-cc extension does not count.
                for (codec in rtpParameters.codecs) {
                    codec.rtcpFeedback = codec.rtcpFeedback.filter { it.type != "goog-remb" }
                        .toMutableList()
                }
            } else if (rtpParameters.headerExtensions.any { it.uri == "http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time" }) {
                // Only abs-send-time is sent, so transport-cc feedback is dropped and goog-remb
                // kept.
                for (codec in rtpParameters.codecs) {
                    codec.rtcpFeedback =
                        codec.rtcpFeedback.filter { it.type != "transport-cc" }.toMutableList()
                }
            } else {
                // Neither extension is sent, so both congestion feedback types are removed and
                // only others such as nack remain.
                for (codec in rtpParameters.codecs) {
                    codec.rtcpFeedback =
                        codec.rtcpFeedback.filter { it.type != "transport-cc" && it.type != "goog-remb" }
                            .toMutableList()
                }
            }
            return rtpParameters
        }

        /**
         * Uses local payload types, local parameters and the intersected RTCP feedback, in the
         * same codec-then-RTX order as toSendingRemoteRtpParameters.
         */
        internal fun toSendingRtpParameters(
            kind: RtpMediaType,
            extendedRtpCapabilities: media.RtpCapabilities
        ): LocalRtpParameters {
            val rtpParameters = LocalRtpParameters(
                mid = null,
                codecs = mutableListOf(),
                headerExtensions = mutableListOf(),
                encodings = listOf(),
                rtcp = RtcpParameters()
            )

            for (capCodec in extendedRtpCapabilities.codecs) {
                if (capCodec.kind != kind) continue


                // Unlike the remote variant, each main codec here also carries its mediaType.
                val codec = LocalRtpCodecParameters(
                    mediaType = capCodec.kind,
                    mimeType = capCodec.mimeType,
                    clockRate = capCodec.clockRate,
                    numChannels = capCodec.channels,
                    parameters = capCodec.localParameters,
                    rtcpFeedback = capCodec.rtcpFeedback.toMutableList(),
                    preferredPayloadType = capCodec.localPayloadType!!
                )

                rtpParameters.codecs.add(codec)

                // Add RTX codec if present.
                if (capCodec.localRtxPayloadType != null) {
                    val rtxCodec = LocalRtpCodecParameters(
                        mimeType = RtpMediaType.nameOf(capCodec.kind) + "/rtx",
                        clockRate = capCodec.clockRate,
                        parameters = mutableMapOf("apt" to JsonPrimitive(capCodec.localPayloadType!!.toString())),
                        preferredPayloadType = capCodec.localRtxPayloadType!!
                    )

                    rtpParameters.codecs.add(rtxCodec)
                }
            }

            for (capExt in extendedRtpCapabilities.headerExtensions) {
                // Ignore RTP extensions not valid for sending.
                if (capExt.kind != null && capExt.kind != kind) continue

                if (capExt.direction != MediaDirection.SendRecv && capExt.direction != MediaDirection.SendOnly) continue;

                val ext = HeaderExtensionParameters(
                    uri = capExt.uri,
                    id = capExt.sendId,
                    encrypted = capExt.encrypt,
                    parameters = "",
                )

                rtpParameters.headerExtensions.add(ext)
            }

            // No transport-cc or goog-remb reduction happens here, so codecs keep every feedback
            // entry the intersection kept.
            return rtpParameters
        }


        /**
         * Matches at least one character before a trailing /rtx, case-sensitively. Example:
         * video/rtx gives true, while video/RTX or a bare rtx gives false; a null codec gives
         * false.
         */
        fun isRtxCodec(codec: LocalRtpCodecParameters?): Boolean {
            if (codec == null) return false

            val regex = ".+\\/rtx$".toRegex()
            return regex.matches(codec.mimeType)
        }

        /**
         * Compares mime type ignoring case, then clock rate and channel count, where null equals
         * null; H264 and VP9 add their own checks and any other codec matches on these three
         * alone. Both codecs must be non-null, since a null codec reaches the String cast and
         * throws instead of returning false.
         */
        @Throws(Exception::class)
        fun codecsMatch(
            codecA: LocalRtpCodecParameters?,
            codecB: LocalRtpCodecParameters?,
            strict: Boolean = false,
            modify: Boolean = false
        ): Boolean {
            val mimeTypeA = (codecA?.mimeType as String).lowercase()
            val mimeTypeB = (codecB?.mimeType as String).lowercase()

            // mime type
            if (mimeTypeA != mimeTypeB) return false
            // clock rate
            if (codecA.clockRate != codecB.clockRate) return false
            // num channels
            if (codecA.numChannels != codecB.numChannels) return false

            // H264
            // packetization mode
            if (mimeTypeA == "video/h264") {
                // A missing packetization-mode counts as 0. Example: one side without it against
                // the other with 1 gives 0 versus 1, so no match; a value that is not an integer
                // makes .int throw.
                val packetizationModeA = codecA.parameters["packetization-mode"]?.int ?: 0
                val packetizationModeB = codecB.parameters["packetization-mode"]?.int ?: 0

                if (packetizationModeA != packetizationModeB) return false

                // strict
                if (strict) {
                    // Strict mode comes from getNegotiatedCapabilities; filterCodecs uses the
                    // non-strict default and so skips this check and the VP9 profile check.
                    if (CodecParamUtils.hasConflictingParams(codecA.parameters, codecB.parameters))
                        return false
                }

                var profileLevelIdNegotiated: String?

                // negotiate profile level id
                try {
                    // An Error thrown while negotiating profile-level-id is treated as no match.
                    profileLevelIdNegotiated =
                        CodecParamUtils.negotiateProfileLevelId(codecA.parameters, codecB.parameters)
                } catch (e: Error) {
                    return false
                }

                if (modify) {
                    // The agreed profile-level-id is written into both codecs' parameter maps, or
                    // removed from both when negotiation returns null, so the two always agree on
                    // this key afterwards.
                    val localCodecParams = codecA.parameters
                    if (profileLevelIdNegotiated != null) {
                        localCodecParams["profile-level-id"] =
                            JsonPrimitive(profileLevelIdNegotiated)
                        codecB.parameters["profile-level-id"] =
                            JsonPrimitive(profileLevelIdNegotiated)
                    } else {
                        localCodecParams.remove("profile-level-id")
                        codecB.parameters.remove("profile-level-id")
                    }
                }
            }
            // VP9
            else if (mimeTypeA == "video/vp9") {
                if (strict) {
                    // A missing profile-id counts as profile 0. Example: one side without it
                    // against the other with 0 match, while 0 against 2 does not.
                    val vp9ProfileIdA = codecA.parameters["profile-id"]?.content ?: "0"
                    val vp9ProfileIdB = codecB.parameters["profile-id"]?.content ?: "0"

                    if (vp9ProfileIdA != vp9ProfileIdB) return false
                }
            }
            return true
        }

        /**
         * Extensions are the same when their URIs are equal and their kinds do not conflict; a
         * null kind on either side matches any kind. Example: kind null against video with the
         * same URI gives true.
         */
        fun isSameHeaderExtension(
            aExt: RtpHeaderExtension,
            bExt: RtpHeaderExtension
        ): Boolean {
            // header extension kind
            if (aExt.kind != null && bExt.kind != null && aExt.kind != bExt.kind)
                return false

            // URI
            if (aExt.uri != bExt.uri)
                return false

            return true
        }

        /**
         * Picks one codec plus its RTX. With a codec to match, the first non-strict match is taken
         * with the next entry if that is RTX, and no match throws. Without one, the first codec
         * and an RTX at index 1 are taken; an empty list then makes first() throw.
         */
        fun filterCodecs(
            codecs: List<LocalRtpCodecParameters>,
            codecToMatch: LocalRtpCodecParameters?
        ): List<LocalRtpCodecParameters> {
            val filteredCodecs: MutableList<LocalRtpCodecParameters> = mutableListOf()

            if (codecToMatch != null) {
                for (i in codecs.indices) {
                    if (!codecsMatch(codecs[i], codecToMatch)) continue

                    filteredCodecs.add(codecs[i])
                    // Only the immediately following entry is checked, so RTX must come right
                    // after its main codec, as the parameter builders above emit it.
                    codecs.getOrNull(i + 1)?.let {
                        if (isRtxCodec(it)) {
                            filteredCodecs.add(it)
                        }
                    }

                    break
                }
                if (filteredCodecs.isEmpty()) throw Exception("No matching codec found")
            } else {
                filteredCodecs.add(codecs.first())
                if (codecs.size > 1 && isRtxCodec(codecs.get(1))) {
                    filteredCodecs.add(codecs.get(1))
                }
            }

            return filteredCodecs
        }

        /**
         * Keeps codecA's order but returns the matching entries from codecB, matched on type and
         * parameter together. Example: A has nack, nack pli and transport-cc, B has nack pli and
         * nack, so the result is nack then nack pli. Duplicates in codecA produce duplicates.
         */
        fun intersectRtcpFeedback(
            codecA: LocalRtpCodecParameters,
            codecB: LocalRtpCodecParameters
        ): MutableList<RtcpFeedback> {
            val intersection: MutableList<RtcpFeedback> = mutableListOf()

            for (cap in codecA.rtcpFeedback) {
                val fb = codecB.rtcpFeedback.find {
                    it.parameter == cap.parameter && it.type == cap.type
                }
                fb?.let {
                    intersection.add(it)
                }
            }
            return intersection
        }

        /**
         * Only null is rejected; the stream counts themselves are not checked.
         */
        @Throws(Exception::class)
        fun validateNumStreams(numStreams: StreamCount?) {
            if (numStreams == null) {
                throw Exception("numStreams is not an object")
            }
        }

        /**
         * A null type throws on the assertion and an empty one is rejected. A null parameter
         * becomes an empty string, so once both sides are validated an absent and an empty
         * parameter compare equal in intersectRtcpFeedback.
         */
        @Throws(Exception::class)
        fun validateRtcpFeedback(feedback: RtcpFeedback?) {
            if (feedback == null) {
                throw Exception("Feedback is not an object")
            }
            if (feedback.type!!.isEmpty()) {
                throw Exception("Missing fb.type")
            }
            if (feedback.parameter == null || feedback.parameter?.isEmpty() == true) {
                feedback.parameter = ""
            }
        }

        /**
         * Rejects null, then hands the rest to RtcpParameters.validate.
         */
        fun validateRtcpParameters(params: RtcpParameters?) {
            if (params == null) {
                throw Exception("rtcp is not an object")
            }
            params.validate()
        }

        /**
         * Validates every codec and header extension in place; a null codec list throws on the
         * assertion. Running this on the local capabilities first supplies the mediaType and
         * encrypt defaults that getNegotiatedCapabilities asserts on.
         */
        @Throws(Exception::class)
        fun validateCapabilities(caps: RtpCapabilities?) {
            if (caps == null) {
                throw Exception("caps is not an object")
            }
            for (codec in caps.codecs!!) {
                validateCodec(codec)
            }

            for (ext in caps.headerExtensions) {
                validateExtension(ext)
            }
        }

        /**
         * Requires an audio/ or video/ prefix: without one the match list is empty and taking its
         * first element throws. The prefix sets mediaType, null parameter values become empty
         * primitives and each feedback entry is validated.
         */
        @Throws(Exception::class)
        fun validateCodec(codec: LocalRtpCodecParameters?) {
            val regexp = "^(audio|video)/(.+)".toRegex()
            if (codec == null) {
                throw Exception("Codec is not an object")
            }
            if (codec.mimeType.isEmpty()) {
                throw Exception("Missing codec.mimeType")
            }
            val mimeTypeRegexp = regexp.findAll(codec.mimeType).toList()

            codec.mediaType = RtpMediaType.parse(mimeTypeRegexp[0].groups[1]?.value.toString().lowercase())
            // Video codecs have numChannels cleared, which affects codecsMatch because channel
            // counts must be equal.
            if (codec.mediaType != RtpMediaType.RTCRtpMediaTypeAudio) {
                codec.numChannels = null
            }

            for (param in codec.parameters.keys) {
                if (codec.parameters[param] == null) {
                    codec.parameters[param] = JsonPrimitive("")
                    JsonPrimitive("")
                }
            }

            for (fb in codec.rtcpFeedback) {
                validateRtcpFeedback(fb)
            }
        }

        /**
         * Like validateCodec but without setting mediaType or checking feedback: an audio codec
         * without a channel count gets 1, and video channel counts are left as they are.
         */
        fun normalizeCodec(codec: LocalRtpCodecParameters?) {
            val regexp = "^(audio|video)/(.+)".toRegex()
            if (codec == null) {
                throw Exception("codec is not an object")
            }
            val mimeTypeRegexp = regexp.findAll(codec.mimeType.toString()).toList()
            if (mimeTypeRegexp == null) {
                throw Exception("Invalid codec.mimetpye")
            }

            val mediaType =
                RtpMediaType.parse(requireNotNull(mimeTypeRegexp[0].groups[1]?.value).lowercase())
            if (mediaType == RtpMediaType.RTCRtpMediaTypeAudio) {
                if (codec.numChannels == null) {
                    codec.numChannels = 1
                }
            }

            for (param in codec.parameters.keys) {
                if (codec.parameters[param] == null) {
                    codec.parameters[param] = JsonPrimitive("")
                    JsonPrimitive("")
                }
            }
        }


        fun validateEncoding(encoding: RtpEncodingParameters) {
        }

        /**
         * Requires a URI and an id; a null encrypted flag becomes false.
         */
        fun validateHeaderExtension(ext: HeaderExtensionParameters) {
            if (ext.uri == null) {
                throw Exception("Missing ext.uri")
            }
            if (ext.id == null) {
                throw Exception("Missing ext.id")
            }

            if (ext.encrypted == null) {
                ext.encrypted = false
            }
        }

        /**
         * Kind must be audio or video, and URI and preferred id must be present; missing encrypt
         * and direction default to false and SendRecv, the direction getNegotiatedCapabilities
         * then mirrors.
         */
        @Throws(Exception::class)
        fun validateExtension(ext: RtpHeaderExtension?) {
            if (ext == null) {
                throw Exception("ext is not an object")
            }
            if (ext.kind !== RtpMediaType.RTCRtpMediaTypeAudio && ext.kind !== RtpMediaType.RTCRtpMediaTypeVideo) {
                throw Exception("Invalid ext.kind")
            }

            if (ext.uri == null) {
                throw Exception("Missing ext.uri")
            }
            if (ext.preferredId == null) {
                throw Exception("Missing ext.preferredID")
            }

            if (ext.preferredEncrypt == null)
                ext.preferredEncrypt = false


            if (ext.direction == null)
                ext.direction = MediaDirection.SendRecv
        }

        /**
         * Normalizes every codec, checks every header extension and encoding, and validates RTCP
         * parameters only when present; a null encodings list throws on the assertion.
         */
        fun validateRtpParameters(params: LocalRtpParameters) {

            for (codec in params.codecs) {
                normalizeCodec(codec)
            }

            for (ext in params.headerExtensions) {
                validateHeaderExtension(ext)
            }

            for (encoding in params.encodings!!) {
                validateEncoding(encoding)
            }

            if (params.rtcp != null) {
                validateRtcpParameters(params.rtcp!!)
            }
        }

        /**
         * Rejects null info, then requires numStreams to be present.
         */
        @Throws(Exception::class)
        fun validateStreamsInfo(info: SctpCapabilities?) {
            if (info == null) {
                throw Exception("caps is not an object")
            }

            validateNumStreams(info.numStreams)
        }

    }
}
