package app.sdp

import kotlinx.serialization.Serializable

/*
 * The records of one parsed SDP media section, one per attribute line kind. Field names are the
 * capture names of unnamed.SdpGrammar; unnamed.SdpFormatter writes them back as lines.
 */

/** a=rtpmap:<payloadType> <encodingName>/<clockRate>[/<channels>] */
@Serializable
class Rtpmap(val payloadType: Int, val encodingName: String, val clockRate: Int? = null, val channels: Int? = null)

/** a=fmtp:<payloadType> <config> */
@Serializable
class Fmtp(val payloadType: Int, var config: String)

/** a=rtcp-fb:<payloadType> <type> [<parameter>] */
@Serializable
class RtcpFb(val payloadType: Int, val type: String, val parameter: String? = null)

/** a=rtcp-fb:<payloadType> trr-int <interval> */
@Serializable
class RtcpTrrInt(val payloadType: Int, val interval: Int)

/** a=rtcp:<port> [<netType> IP<ipVersion> <address>] */
@Serializable
class Rtcp(val port: Int, val netType: String? = null, val ipVersion: Int? = null, val address: String? = null)

/** a=rid:<id> <direction> [<params>] */
@Serializable
class Rid(val id: String, val direction: String, val params: String? = null)

/** a=sctpmap:<port> <app> [<maxMessageSize>] */
@Serializable
class Sctpmap(val port: Int, val app: String, val maxMessageSize: Int? = null)

/** a=fingerprint:<type> <hash> */
@Serializable
class SdpFingerprint(val type: String, val hash: String)

/** a=simulcast:<sendStreams> [<receiveStreams>], each "send|recv <list>" */
@Serializable
class Simulcast(val sendStreams: String, val receiveStreams: String? = null)

/** a=simulcast: <value> (draft 03) */
@Serializable
class Simulcast03(val value: String)

/** a=source-filter: <filterMode> <netType> <ipVersion> <destAddress> <srcList> */
@Serializable
class SourceFilter(val filterMode: String, val netType: String, val ipVersion: String, val destAddress: String, val srcList: String)

/** a=ssrc:<id> <attribute>[:<value>] */
@Serializable
class Ssrc(val id: Long = 0, val attribute: String? = null, val value: String = "")

/** a=ssrc-group:<semantics> <ssrcIds> */
@Serializable
class SsrcGroup(val semantics: String, val ssrcIds: String)

/** a=imageattr:<attributes> */
@Serializable
class Imageattr(val attributes: String)

/** A line no grammar rule matched. */
@Serializable
class SdpInvalidLine(val value: String)
