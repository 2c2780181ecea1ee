package media

import kotlinx.serialization.Serializable

/**
 * o=<username> <sessionId> <sessionVersion> <netType> IP<ipVersion> <address>
 */
@Serializable
class Origin(
    val username: String,
    val sessionId: String,
    val sessionVersion: String,
    val netType: String,
    val ipVersion: Int,
    val address: String
)

// Names the media code uses for the SDP session records and the negotiated capabilities.
typealias RecorderType = Origin
typealias PresetInfo = MsidSemantic
typealias Invalid = app.sdp.SdpInvalidLine
typealias ExtendedRtpCapabilities = RtpCapabilities
typealias ControllerContainer2 = RtpCapabilities
