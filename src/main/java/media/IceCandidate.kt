/*
 * Holds one ICE candidate for kotlinx JSON serialization. Fields without defaults must appear in
 * the input; nullable fields default to null and component defaults to 1.
 */
package media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames adds alternate input keys. Most here repeat the property name, but network-id and
 * network-cost let hyphenated keys fill networkId and networkCost.
 */
@Serializable
@SerialName("io.evbenor.media.IceCandidate")
data class IceCandidate(
    @JsonNames("component")
    var component: Int = 1,
    @JsonNames("foundation")
    var foundation: String? = null,
    @JsonNames("priority")
    var priority: Int,
    @JsonNames("ip")
    var ip: String,
    @JsonNames("protocol")
    var protocol: TransportProtocol? = null,
    @JsonNames("port")
    var port: Int,
    @JsonNames("type")
    var type: CandidateType,
    @JsonNames("tcpType")
    var tcpType: DtlsRole? = null,
    @JsonNames("transport")
    var transport: String,
    @JsonNames("raddr")
    var raddr: String? = null,
    @JsonNames("rport")
    var rport: Int? = null,
    @JsonNames("generation")
    var generation: Int? = null,
    @JsonNames("network-id")
    var networkId: Int? = null,
    @JsonNames("network-cost")
    var networkCost: Int? = null
)
