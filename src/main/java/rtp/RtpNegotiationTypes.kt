package rtp

import kotlinx.serialization.json.JsonPrimitive

/**
 * A codec both sides support, with each side's payload types (and those of its rtx, when both have
 * one) and each side's parameters.
 */
class ExtendedRtpCodec(
    val mimeType: String,
    val kind: RtpMediaType,
    val clockRate: Int,
    val channels: Int?,
    val localPayloadType: Int?,
    var localRtxPayloadType: Int?,
    val remotePayloadType: Int?,
    var remoteRtxPayloadType: Int?,
    val localParameters: MutableMap<String, JsonPrimitive?>,
    val remoteParameters: MutableMap<String, JsonPrimitive?>,
    val rtcpFeedback: MutableList<RtcpFeedback>
)

/**
 * A header extension both sides support: sendId is the local id, recvId the remote one; direction
 * is seen from this side.
 */
class ExtendedRtpHeaderExtension(
    val kind: RtpMediaType,
    val uri: String,
    val sendId: Int,
    val recvId: Int,
    val encrypt: Boolean,
    var direction: MediaDirection
)

/**
 * A header extension as used in the RTP parameters of one sender or receiver.
 */
class HeaderExtensionParameters(
    val uri: String?,
    val id: Int?,
    var encrypted: Boolean?,
    val parameters: String
)

/**
 * RTCP settings of one sender or receiver; reduced size is on unless set otherwise.
 */
class RtcpParameters(
    var cname: String? = null,
    var reducedSize: Boolean? = true
) {
    fun validate() {
        if (reducedSize == null) reducedSize = true
    }
}
