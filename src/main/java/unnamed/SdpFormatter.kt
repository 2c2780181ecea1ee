/*
 * Converts parsed SDP values into the text of a single session-description line, with one static
 * function per kind of value. Each function joins fields with spaces, colons or slashes and
 * appends optional parts only when they are non-null. None of the functions adds an "a=" or other
 * line-type letter. Several String overloads return their input unchanged, for values that are
 * written verbatim.
 */
package unnamed

import app.sdp.Bandwidth
import app.sdp.Connection
import app.sdp.Crypto
import app.sdp.Ext
import app.sdp.Fmtp
import app.sdp.Imageattr
import app.sdp.Rid
import app.sdp.Rtcp
import app.sdp.RtcpFb
import app.sdp.RtcpTrrInt
import app.sdp.Rtpmap
import app.sdp.Sctpmap
import app.sdp.SdpFingerprint
import app.sdp.Simulcast
import app.sdp.SourceFilter
import app.sdp.Ssrc
import app.sdp.SsrcGroup
import media.IceCandidate
import media.MediaGroup
import media.MsidSemantic
import media.Origin
import media.Timing
import rtp.MediaDirection

class SdpFormatter {
    companion object {
        fun formatOrigin(item: Origin): String {
            // IP is prefixed to the version number, so netType "IN" and ipVersion 4 give "... IN
            // IP4 ..." after the username, session id and version.
            return item.username + ' ' + item.sessionId + ' ' + item.sessionVersion + ' ' + item.netType + " IP" + item.ipVersion + ' ' + item.address
        }

        fun formatPtime(item: Int): String {
            return "ptime:" + item
        }

        fun formatRid(item: Rid): String {
            // Params follow after a space only when present, e.g. "rid:h send" versus "rid:h send
            // max-width=1280".
            return "rid:" + item.id + " " + item.direction + (item.params?.let { " $it" } ?: "")
        }

        fun formatRtcp(item: Rtcp): String {
            val rtcp = item.port.toString() +
                (item.netType?.let { " " + it } ?: "")
            // Both the IP version and the address are emitted only when an address exists; port 9
            // with netType "IN" and no address gives "rtcp:9 IN".
            val rtc = item.address?.let { " IP" + item.ipVersion } ?: ""
            val rt = item.address?.let { " " + it } ?: ""

            return "rtcp:$rtcp$rtc$rt"
        }

        fun formatRtcpFb(item: RtcpFb): String {
            return "rtcp-fb:" + item.payloadType + " " + item.type +
                (item.parameter?.let { " " + it } ?: "")
        }

        /**
         * Written under the rtcp-fb prefix with the literal token trr-int, e.g. payload 96 and
         * interval 100 give "rtcp-fb:96 trr-int 100".
         */
        fun formatRtcpTrrInt(item: RtcpTrrInt): String = "rtcp-fb:${item.payloadType} trr-int ${item.interval}"

        fun formatSessionInfo(item: String): String {
            return item.toString()
        }

        fun formatUri(item: String): String {
            return item.toString()
        }

        fun formatRtpmap(item: Rtpmap): String {
            val c = item.payloadType.toString() + " " + item.encodingName
            // Opus ignores the channels field; clock rate 48000 gives "rtpmap:111 opus/48000/2".
            // VP8 at 90000 with no channels gives "rtpmap:96 VP8/90000".
            val r = when (item.encodingName) {
                // opus is always written with two channels
                "opus" -> "/" + item.clockRate + "/2"
                else -> "/" + item.clockRate +
                    (item.channels?.let { "/" + it } ?: "")
            }

            return "rtpmap:$c$r"
        }

        fun formatSctpmap(item: Sctpmap): String = "sctpmap:${item.port} ${item.app}" + (item.maxMessageSize?.let { " $it" } ?: "")

        fun formatSctpPort(item: Int): String = "sctp-port:$item"
        fun formatSetup(item: String): String = "setup:$item"

        fun formatSimulcast(item: Simulcast): String {
            return "simulcast:" + item.sendStreams + (item.receiveStreams?.let { " $it" } ?: "")
        }

        fun formatSourceFilter(item: SourceFilter): String {
            // Unlike most attributes here, a space follows the colon.
            return "source-filter: " + item.filterMode + " " + item.netType + " " + item.ipVersion + " " +
                item.destAddress + " " + item.srcList
        }

        fun formatSsrcGroup(item: SsrcGroup): String {
            return "ssrc-group:" + item.semantics + ' ' + item.ssrcIds
        }

        fun formatSsrc(item: Ssrc): String {
            val ssrc = item.id
            // An empty value counts as absent; id 1 with attribute "cname" and value "x" gives
            // "ssrc:1 cname:x", and value "" gives "ssrc:1 cname". A null attribute drops the
            // value too, leaving "ssrc:1".
            val at = item.value.ifEmpty { null }?.let { ":$it" } ?: ""
            val a = item.attribute?.let { " $it$at" } ?: ""

            return "ssrc:$ssrc$a"
        }

        fun formatPair(item: Timing): String {
            return "${item.start} ${item.stop}"
        }

        fun formatNumber(item: Int): String {
            return item.toString()
        }

        fun formatXGoogleFlag(item: String): String {
            return "x-google-flag:" + item
        }

        fun formatBandwidth(item: Bandwidth): String {
            // Type and limit are joined by a colon, e.g. "AS:256".
            return item.type + ':' + item.limit
        }

        fun formatBareString(item: String): String {
            return item.toString()
        }

        fun formatCandidate(item: IceCandidate): String {
            val candidate = item.foundation + ' ' + item.component + ' ' + item.transport + ' ' + item.priority + ' ' + item.ip + ' ' + item.port + " typ " + item.type
            // raddr and rport appear only when both are set. The optional extensions then follow
            // in a fixed order, e.g. "... typ host generation 0".
            val raddr = if (item.raddr != null && item.rport != null) " raddr " + item.raddr + " rport " + item.rport else ""
            val tcptype = item.tcpType?.let { " tcptype " + it } ?: ""
            val generation = item.generation?.let { " generation " + it } ?: ""
            val networkId = item.networkId?.let { " network-id " + it } ?: ""
            val networkCost = item.networkCost?.let { " network-cost " + it } ?: ""

            return "candidate:$candidate$raddr$tcptype$generation$networkId$networkCost"
        }

        fun formatConnection(item: Connection): String {
            return "IN IP" + item.version + ' ' + item.ip
        }

        fun formatCrypto(item: Crypto): String {
            return "crypto:" + item.id + ' ' + item.suite + ' ' + item.config +
                (item.sessionConfig?.let { " " + it } ?: "")
        }

        fun formatIdentity(item: String): String {
            return item.toString()
        }

        fun formatEnum(item: MediaDirection): String {
            // The text comes from MediaDirection.nameOf rather than the Kotlin enum name.
            return MediaDirection.nameOf(item).toString()
        }

        fun formatRawString(item: String): String {
            return item.toString()
        }

        fun formatExtmap(item: Ext): String {
            // Direction is attached to the id with a slash and the encrypt URI goes before the
            // URI, e.g. id 1 with direction "sendonly" gives "extmap:1/sendonly <uri>".
            val value = item.value.toString() +
                (item.direction?.let { "/$it" } ?: "")
            val encryptUri = item.encryptUri?.let { " $it" } ?: ""
            val uri = item.uri
            val config = item.config?.let { " " + it } ?: ""

            return "extmap:$value$encryptUri $uri$config"
        }

        fun formatFingerprint(item: SdpFingerprint): String {
            return "fingerprint:" + item.type + ' ' + item.hash
        }

        fun formatFmtp(item: Fmtp): String {
            return "fmtp:" + item.payloadType + ' ' + item.config
        }

        fun formatFramerate(item: String): String {
            return "framerate:" + item
        }

        fun formatGroup(item: MediaGroup): String {
            return "group:" + item.type + " " + item.mids
        }

        fun formatRemoteString(item: String): String {
            return item.toString()
        }

        fun formatIceOptions(item: String): String {
            return "ice-options:" + item
        }

        fun formatIcePwd(item: String): String {
            return "ice-pwd:" + item
        }

        fun formatIceUfrag(item: String): String {
            return "ice-ufrag:" + item
        }

        fun formatImageattr(item: Imageattr): String {
            return "imageattr:" + item.attributes
        }

        fun formatLabelValue(item: String): String {
            return "label:" + item
        }

        fun formatMaxMessageSize(item: Int): String {
            return "max-message-size:" + item
        }

        fun formatMaxPtime(item: Int): String {
            return "maxptime:" + item
        }

        fun formatMid(item: String): String {
            return "mid:" + item
        }

        fun formatMediaDescription(type: String, port: Int, protocol: String, payloads: String): String {
            // The media line's four parts are joined by single spaces, e.g. "audio 9
            // UDP/TLS/RTP/SAVPF 111 103".
            return "$type $port $protocol $payloads"
        }

        fun formatMsid(item: String): String {
            return "msid:" + item
        }

        fun formatMsidSemantic(item: MsidSemantic): String {
            // As with source-filter, a space follows the colon here.
            return "msid-semantic: " + item.semantic + " " + item.id
        }

        fun formatTextValue(item: String): String {
            return item.toString()
        }
    }
}
