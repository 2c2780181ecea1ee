/*
 * Holds one SDP session as a kotlinx.serialization type: session-level fields plus a mutable list
 * of media sections, which can be changed before output. toSdp walks the session fields in a fixed
 * order and then each media section, and writes one line per field. Each line is the SDP type
 * letter plus a body built by SdpFormatter. A null field writes no line, and each list field
 * writes one line per element in list order. The invalid list is kept for serialization but never
 * rendered.
 */
package media

import app.sdp.Connection
import app.sdp.MediaObject
import app.sdp.SdpFingerprint
import app.sdp.SdpInvalidLine
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import unnamed.SdpFormatter

/*
 * v=0
 * o=alice 2890844526 2890844526 IN IP4 host.atlanta.example.com
 * s=
 * c=IN IP4 host.atlanta.example.com
 * t=0 0
 * // audio media stream
 * m=audio 49170 RTP/AVP 0
 * a=rtpmap:0 PCMU/8000
 * // video media stream
 * m=video 51372 RTP/AVP 31
 * a=rtpmap:31 H261/90000
 * m=video 53000 RTP/AVP 32
 * a=rtpmap:32 MPV/90000
*/

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.SdpObject")
class SessionDescription(
    @JsonNames("version") private val version: Int? = null,
    @JsonNames("origin") val origin: Origin? = null,
    @JsonNames("name") private val name: String? = null,
    @JsonNames("invalid") private val invalid: List<SdpInvalidLine> = emptyList(),
    @JsonNames("description") private val description: String? = null,
    @JsonNames("timing") private val timing: Timing? = null,
    @JsonNames("connection") private val connection: Connection? = null,
    @JsonNames("iceUfrag") private val iceUfrag: String? = null,
    @JsonNames("icePwd") private val icePwd: String? = null,
    @JsonNames("fingerprint") var fingerprint: SdpFingerprint? = null,
    @JsonNames("media") var media: MutableList<MediaObject> = mutableListOf(),
    @JsonNames("groups") var groups: List<MediaGroup> = emptyList(),
    @JsonNames("msidSemantic") var msidSemantic: MsidSemantic? = null,
    @JsonNames("icelite") var icelite: String? = null,
    @JsonNames("extmapAllowMixed") private var extmapAllowMixed: String? = null
) {
    /** Renders the session as SDP text, one CRLF-terminated line per field. */
    fun toSdp(): String {
        // Lines are collected without terminators, and joinToString adds all CRLFs at the end, so
        // no block below adds its own line ending.
        val ss = arrayListOf<String>()
        // Lines come out in the same order as these blocks. Moving a block moves its line, for
        // example putting c= after t=, so keep the session order v, o, s, i, c, t and then the
        // attributes.
        version?.let {
            ss.add("v=${SdpFormatter.formatNumber(it)}")
        }

        origin?.let {
            ss.add("o=${SdpFormatter.formatOrigin(it)}")
        }

        name?.let {
            ss.add("s=${SdpFormatter.formatTextValue(it)}")
        }

        description?.let {
            ss.add("i=${SdpFormatter.formatIdentity(it)}")
        }

        connection?.let {
            ss.add("c=${SdpFormatter.formatConnection(it)}")
        }

        timing?.let {
            ss.add("t=${SdpFormatter.formatPair(it)}")
        }

        icelite?.let {
            ss.add("a=${SdpFormatter.formatRemoteString(it)}")
        }

        iceUfrag?.let {
            ss.add("a=${SdpFormatter.formatIceUfrag(it)}")
        }

        icePwd?.let {
            ss.add("a=${SdpFormatter.formatIcePwd(it)}")
        }

        fingerprint?.let {
            ss.add("a=${SdpFormatter.formatFingerprint(it)}")
        }

        // Each group writes its own a= line in list order. The default empty list writes none.
        groups.forEach {
            ss.add("a=${SdpFormatter.formatGroup(it)}")
        }

        // The string's content is never read. Any non-null value writes the fixed attribute. The
        // media-level check further down needs an explicit true instead.
        extmapAllowMixed?.let {
            ss.add("a=extmap-allow-mixed")
        }

        msidSemantic?.let {
            ss.add("a=${SdpFormatter.formatMsidSemantic(it)}")
        }

        // Each media section starts with its m= line. type, port, protocol and payloads are forced
        // with !!, so a null in any of them throws NullPointerException and the whole call fails
        // with no partial text returned.
        media.forEach {
            ss.add("m=${SdpFormatter.formatMediaDescription(it.type!!, it.port!!, it.protocol!!, it.payloads!!)}")

            // Inside these nested lambdas, `it` is the inner value and hides the media section.
            // Code added inside one that needs the section itself must name the outer parameter.
            it.description?.let {
                ss.add("i=${SdpFormatter.formatIdentity(it)}")
            }

            it.connection?.let {
                ss.add("c=${SdpFormatter.formatConnection(it)}")
            }

            // List-valued media fields such as bandwidth, rtp and fmtp are nullable. Null and
            // empty both write nothing.
            it.bandwidth?.forEach {
                ss.add("b=${SdpFormatter.formatBandwidth(it)}")
            }

            it.rtp?.forEach {
                ss.add("a=${SdpFormatter.formatRtpmap(it)}")
            }

            it.fmtp?.forEach {
                ss.add("a=${SdpFormatter.formatFmtp(it)}")
            }

            // rtcp holds one value rather than a list, so at most one such line is written per
            // section.
            it.rtcp?.let {
                ss.add("a=${SdpFormatter.formatRtcp(it)}")
            }

            it.rtcpFbTrrInt?.forEach {
                ss.add("a=${SdpFormatter.formatRtcpTrrInt(it)}")
            }

            it.rtcpFb?.forEach {
                ss.add("a=${SdpFormatter.formatRtcpFb(it)}")
            }

            it.ext?.forEach {
                ss.add("a=${SdpFormatter.formatExtmap(it)}")
            }

            // Only true writes the line. Null and false both write nothing.
            if (it.extmapAllowMixed == true) {
                ss.add("a=extmap-allow-mixed")
            }

            it.crypto?.forEach {
                ss.add("a=${SdpFormatter.formatCrypto(it)}")
            }

            it.setup?.let {
                ss.add("a=${SdpFormatter.formatSetup(it)}")
            }

            it.mid?.let {
                ss.add("a=${SdpFormatter.formatMid(it)}")
            }

            it.msid?.let {
                ss.add("a=${SdpFormatter.formatMsid(it)}")
            }

            it.ptime?.let {
                ss.add("a=${SdpFormatter.formatPtime(it)}")
            }

            it.maxptime?.let {
                ss.add("a=${SdpFormatter.formatMaxPtime(it)}")
            }

            it.direction?.let {
                ss.add("a=${SdpFormatter.formatEnum(it)}")
            }

            // Media-level ICE credentials and fingerprint are written even when the session level
            // already wrote its own, so both levels can appear in the output.
            it.iceUfrag?.let {
                ss.add("a=${SdpFormatter.formatIceUfrag(it)}")
            }

            it.icePwd?.let {
                ss.add("a=${SdpFormatter.formatIcePwd(it)}")
            }

            it.fingerprint?.let {
                ss.add("a=${SdpFormatter.formatFingerprint(it)}")
            }

            it.candidates?.forEach {
                ss.add("a=${SdpFormatter.formatCandidate(it)}")
            }

            // endOfCandidates is written through formatRawString, so the body is whatever that
            // formatter builds from the stored string.
            it.endOfCandidates?.let {
                ss.add("a=${SdpFormatter.formatRawString(it)}")
            }

            it.iceOptions?.let {
                ss.add("a=${SdpFormatter.formatIceOptions(it)}")
            }

            // SSRC lines are written before SSRC group lines, so every ssrc line of a section
            // comes ahead of its ssrc-group lines.
            it.ssrcs?.forEach {
                ss.add("a=${SdpFormatter.formatSsrc(it)}")
            }

            it.ssrcGroups?.forEach {
                ss.add("a=${SdpFormatter.formatSsrcGroup(it)}")
            }

            it.rtcpMux?.let {
                ss.add("a=${SdpFormatter.formatSessionInfo(it)}")
            }

            it.rtcpRsize?.let {
                ss.add("a=${SdpFormatter.formatUri(it)}")
            }

            it.sctpmap?.let {
                ss.add("a=${SdpFormatter.formatSctpmap(it)}")
            }

            it.xGoogleFlag?.let {
                ss.add("a=${SdpFormatter.formatXGoogleFlag(it)}")
            }

            it.rids?.forEach {
                ss.add("a=${SdpFormatter.formatRid(it)}")
            }

            it.imageattrs?.forEach {
                ss.add("a=${SdpFormatter.formatImageattr(it)}")
            }

            it.simulcast?.let {
                ss.add("a=${SdpFormatter.formatSimulcast(it)}")
            }

            it.framerate?.let {
                ss.add("a=${SdpFormatter.formatFramerate(it)}")
            }

            it.sourceFilter?.let {
                ss.add("a=${SdpFormatter.formatSourceFilter(it)}")
            }

            it.bundleOnly?.let {
                ss.add("a=${SdpFormatter.formatBareString(it)}")
            }

            it.label?.let {
                ss.add("a=${SdpFormatter.formatLabelValue(it)}")
            }

            // sctpPort and maxMessageSize come last in each section. The next section's m= line
            // follows right after them.
            it.sctpPort?.let {
                ss.add("a=${SdpFormatter.formatSctpPort(it)}")
            }

            it.maxMessageSize?.let {
                ss.add("a=${SdpFormatter.formatMaxMessageSize(it)}")
            }
        }

        // The postfix ends the last line with CRLF too. For two lines A and B the result is
        // "A\r\nB\r\n". With no lines at all, joinToString still adds the postfix and returns
        // "\r\n".
        return ss.joinToString(separator = "\r\n", postfix = "\r\n")
    }
}
