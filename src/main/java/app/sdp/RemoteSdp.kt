package app.sdp

import media.DtlsParameters
import media.DtlsRole2
import media.IceCandidate
import media.IceParameters
import media.MediaGroup
import media.MsidSemantic
import media.Origin
import media.SctpParameters
import media.SessionDescription
import media.StreamParameters
import media.Timing
import rtp.LocalRtpParameters
import rtp.MediaDirection
import rtp.RtpMediaType

/**
 * The SDP of the remote (server) side of one transport, built from its ICE and DTLS parameters:
 * an answer section for each local sender and an offer section for each receiver. A closed
 * section keeps its place with port 0 until a new section reuses it.
 */
class RemoteSdp(
    private val iceParam: IceParameters,
    private val iceCandidatesArray: List<IceCandidate>,
    private val dtlsParameters: DtlsParameters,
    private val tracksInfo: SctpParameters?,
) {
    /** Where the next section goes: [index] in the media list, taking the place of closed section [id] if any. */
    class Section(val index: Int, val id: String?)

    private val sections = mutableListOf<MediaObject>()
    private val answerMids = mutableSetOf<String>()
    private var version = 0
    private var setup = "actpass"

    /** The DTLS role of this side; answer sections take the matching setup, offer sections stay actpass. */
    fun setRole(role: DtlsRole2) {
        dtlsParameters.role = role
        setup = when (role) {
            DtlsRole2.client -> "active"
            DtlsRole2.server -> "passive"
            else -> "actpass"
        }
        sections.filter { it.mid in answerMids }.forEach { it.setup = setup }
    }

    fun getSection(): Section {
        val closed = sections.indexOfFirst { it.port == 0 }
        return if (closed >= 0) Section(closed, sections[closed].mid) else Section(sections.size, null)
    }

    /** Offers a stream the server sends: [kind] with [rtpParameters] under [mid], for track [trackId]. */
    fun addMedia(mid: String, kind: RtpMediaType, rtpParameters: LocalRtpParameters, cname: String?, trackId: String) {
        val media = section(mid, RtpMediaType.nameOf(kind), "actpass").apply {
            direction = MediaDirection.SendOnly
            setCodecs(rtpParameters, null)
            ext = rtpParameters.headerExtensions.map { Ext(value = it.id, uri = it.uri) }.toMutableList()
            msid = "${rtpParameters.rtcp?.cname ?: "-"} $trackId"
            rtpParameters.encodings?.firstOrNull()?.ssrc?.let { ssrc ->
                ssrcs = mutableListOf(Ssrc(ssrc, "cname", cname ?: ""), Ssrc(ssrc, "msid", msid!!))
            }
        }
        place(media, getSection().id)
    }

    /**
     * Answers the local offer's section [offerMedia] of a sender with [answerRtpParameters] (the
     * codecs the server takes), taking the place of closed section [reuseMid] if given. Simulcast
     * rids of the offer are answered as received.
     */
    fun updateMedia(
        offerMedia: MediaObject,
        reuseMid: String?,
        offerRtpParameters: LocalRtpParameters,
        answerRtpParameters: LocalRtpParameters?,
        codecOptions: StreamParameters?,
        extmapAllowMixed: Boolean,
    ) {
        val parameters = answerRtpParameters ?: offerRtpParameters
        val media = section(requireNotNull(offerMedia.mid), requireNotNull(offerMedia.type), setup).apply {
            direction = MediaDirection.RecvOnly
            setCodecs(parameters, codecOptions)
            ext = offerMedia.ext.filter { e -> parameters.headerExtensions.any { it.uri == e.uri } }.toMutableList()
            if (offerMedia.rids.isNotEmpty()) {
                rids = offerMedia.rids.map { Rid(it.id, "recv") }
                simulcast = Simulcast("recv " + rids.joinToString(";") { it.id })
            }
            this.extmapAllowMixed = extmapAllowMixed && offerMedia.extmapAllowMixed == true
        }
        answerMids.add(media.mid!!)
        place(media, reuseMid)
    }

    /**
     * Closes the section of [mid] (port 0, inactive) and gives true. The first section carries the
     * bundled transport, so it is only made inactive, and false is given.
     */
    fun closeSection(mid: String?): Boolean {
        val media = sections.firstOrNull { it.mid == mid } ?: return false
        media.direction = MediaDirection.Inactive
        if (media === sections.first()) return false
        media.port = 0
        media.ext = mutableListOf()
        media.ssrcs = mutableListOf()
        media.ssrcGroups = mutableListOf()
        media.simulcast = null
        media.rids = mutableListOf()
        return true
    }

    fun getSdp(): String {
        val bundled = sections.filter { it.port != 0 }.mapNotNull { it.mid }
        return SessionDescription(
            version = 0,
            origin = Origin("-", "10000", (version++).toString(), "IN", 4, "0.0.0.0"),
            name = "-",
            timing = Timing(0, 0),
            icelite = if (iceParam.iceLite == true) "ice-lite" else null,
            fingerprint = dtlsParameters.fingerprints.lastOrNull()?.let { SdpFingerprint(it.algorithm, it.value) },
            groups = if (bundled.isEmpty()) emptyList() else listOf(MediaGroup("BUNDLE", bundled.joinToString(" "))),
            msidSemantic = MsidSemantic("WMS", "*"),
            media = sections,
        ).toSdp()
    }

    private fun place(media: MediaObject, reuseMid: String?) {
        val at = sections.indexOfFirst { it.mid == (reuseMid ?: media.mid) }
        if (at >= 0) sections[at] = media else sections.add(media)
    }

    private fun section(mid: String, type: String, setup: String) = MediaObject().apply {
        this.mid = mid
        this.type = type
        port = 7
        protocol = "UDP/TLS/RTP/SAVPF"
        connection = Connection(4, "127.0.0.1")
        iceUfrag = iceParam.usernameFragment
        icePwd = iceParam.password
        candidates = iceCandidatesArray
        endOfCandidates = "end-of-candidates"
        iceOptions = "renomination"
        this.setup = setup
        rtcpMux = "rtcp-mux"
        rtcpRsize = "rtcp-rsize"
    }

    /** rtpmap, fmtp and rtcp-fb lines of the codecs in [parameters], with [options] added to the fmtp. */
    private fun MediaObject.setCodecs(parameters: LocalRtpParameters, options: StreamParameters?) {
        val codecs = parameters.codecs.filter { (it.preferredPayloadType ?: it.payloadType) != null }
        rtp = codecs.map { c ->
            Rtpmap(c.preferredPayloadType ?: c.payloadType!!, c.mimeType.substringAfter('/'), c.clockRate, c.numChannels?.takeIf { it > 1 })
        }.toMutableList()
        payloads = rtp.joinToString(" ") { it.payloadType.toString() }
        fmtp = codecs.mapNotNull { c ->
            val params = c.parameters.mapValues { it.value?.content ?: "" }.toMutableMap()
            val mime = c.mimeType.lowercase()
            if (options != null && mime == "audio/opus") {
                options.opusStereo?.let { params["sprop-stereo"] = if (it) "1" else "0"; params["stereo"] = if (it) "1" else "0" }
                options.opusFec?.let { params["useinbandfec"] = if (it) "1" else "0" }
                options.opusDtx?.let { params["usedtx"] = if (it) "1" else "0" }
                options.opusMaxPlaybackRate?.let { params["maxplaybackrate"] = it.toString() }
                options.opusPtime?.let { params["ptime"] = it.toString() }
            } else if (options != null && mime.startsWith("video/") && !mime.endsWith("/rtx")) {
                options.videoGoogleStartBitrate?.let { params["x-google-start-bitrate"] = it.toString() }
                options.videoGoogleMaxBitrate?.let { params["x-google-max-bitrate"] = it.toString() }
                options.videoGoogleMinBitrate?.let { params["x-google-min-bitrate"] = it.toString() }
            }
            if (params.isEmpty()) null
            else Fmtp(c.preferredPayloadType ?: c.payloadType!!, params.entries.joinToString(";") { "${it.key}=${it.value}" })
        }.toMutableList()
        rtcpFb = codecs.flatMap { c ->
            c.rtcpFeedback.filter { !it.type.isNullOrEmpty() }.map { RtcpFb(c.preferredPayloadType ?: c.payloadType!!, it.type!!, it.parameter?.ifEmpty { null }) }
        }.toMutableList()
    }
}
