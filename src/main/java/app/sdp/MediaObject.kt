/*
 * Holds the attributes of one SDP media description as a single JSON-serializable object that
 * kotlinx.serialization encodes and decodes. Fields cover the ICE credentials and candidates,
 * codec maps, SSRCs, simulcast, SCTP settings and the fingerprint. Every property is a mutable var
 * with a default, so any key missing from the input keeps its default instead of failing decoding.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import media.IceCandidate
import rtp.MediaDirection

/**
 * The opt-in is required because JsonNames is an experimental kotlinx.serialization API. A
 * JsonNames entry only adds an extra key that is accepted when decoding, and only if the Json
 * instance has alternative names enabled. Entries equal to the property name add nothing, so the
 * keys "candiates" and "endOfCandiates" also fill candidates and endOfCandidates. SerialName makes
 * simulcast03 read and write as "simulcast_03". Collections default to empty, most other fields to
 * null, and extmapAllowMixed to false. Whether these defaults are written out on encoding depends
 * on the Json instance's encodeDefaults setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class MediaObject(
    @JsonNames("candiates")
    var candidates: List<IceCandidate> = emptyList(),
    @JsonNames("iceUfrag")
    var iceUfrag: String? = null,
    @JsonNames("icePwd")
    var icePwd: String? = null,
    @JsonNames("endOfCandiates")
    var endOfCandidates: String? = null,
    @JsonNames("iceOptions")
    var iceOptions: String? = null,
    @JsonNames("setup")
    var setup: String? = null,
    @JsonNames("mid")
    var mid: String? = null,
    @JsonNames("port")
    var port: Int? = null,
    @JsonNames("direction")
    var direction: MediaDirection? = null,
    @JsonNames("rtp")
    var rtp: MutableList<Rtpmap> = mutableListOf(),
    @JsonNames("fmtp")
    var fmtp: MutableList<Fmtp> = mutableListOf(),
    @JsonNames("type")
    var type: String? = null,
    @JsonNames("protocol")
    var protocol: String? = null,
    @JsonNames("payloads")
    var payloads: String? = null,
    @JsonNames("connection")
    var connection: Connection? = null,
    @JsonNames("rtcp")
    var rtcp: Rtcp? = null,
    @JsonNames("ext")
    var ext: List<Ext> = mutableListOf(),
    @JsonNames("msid")
    var msid: String? = null,
    @JsonNames("rtcpMux")
    var rtcpMux: String? = null,
    @JsonNames("rtcpFb")
    var rtcpFb: MutableList<RtcpFb> = mutableListOf(),
    @JsonNames("ssrcs")
    var ssrcs: MutableList<Ssrc> = mutableListOf(),
    @JsonNames("ssrcGroups")
    var ssrcGroups: MutableList<SsrcGroup> = mutableListOf(),
    @JsonNames("simulcast")
    var simulcast: Simulcast? = null,
    @SerialName("simulcast_03") @JsonNames("simulcast_03") var simulcast03: Simulcast03? = null,
    @JsonNames("rids")
    var rids: List<Rid> = mutableListOf(),
    @JsonNames("extmapAllowMixed")
    var extmapAllowMixed: Boolean? = false,
    @JsonNames("rtcpRsize")
    var rtcpRsize: String? = null,
    @JsonNames("sctpPort")
    var sctpPort: Int? = null,
    @JsonNames("maxMessageSize")
    var maxMessageSize: Int? = null,
    @JsonNames("sctpmap")
    var sctpmap: Sctpmap? = null,
    @JsonNames("xGoogleFlag")
    var xGoogleFlag: String? = null,
    @JsonNames("fingerprint")
    var fingerprint: SdpFingerprint? = null,
    @JsonNames("rtcpFbTrrInt")
    var rtcpFbTrrInt: List<RtcpTrrInt> = emptyList(),
    @JsonNames("crypto")
    var crypto: List<Crypto> = emptyList(),
    @JsonNames("invalid")
    var invalid: List<SdpInvalidLine> = emptyList(),
    @JsonNames("ptime")
    var ptime: Int? = null,
    @JsonNames("maxptime")
    var maxptime: Int? = null,
    @JsonNames("label")
    var label: String? = null,
    @JsonNames("bandwidth")
    var bandwidth: List<Bandwidth> = emptyList(),
    @JsonNames("framerate")
    var framerate: String? = null,
    @JsonNames("bundleOnly")
    var bundleOnly: String? = null,
    @JsonNames("imageattrs")
    var imageattrs: List<Imageattr> = emptyList(),
    @JsonNames("sourceFilter")
    var sourceFilter: SourceFilter? = null,
    @JsonNames("description")
    var description: String? = null,
)
