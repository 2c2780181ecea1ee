/*
 * Describes one RTP codec as a kotlinx.serialization class whose JSON keys match the property
 * names, except mediaType, which is stored under "kind" as a lowercase string. Absent fields
 * decode to defaults: one channel, an empty insertion-ordered parameter map and no feedback
 * entries.
 */
package rtp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonPrimitive

/**
 * The opt-in is required because JsonNames is an experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.utils.LocalRtpCodecParameters")
class LocalRtpCodecParameters(
        @SerialName("kind") @JsonNames("kind") var mediaType: RtpMediaType? = null,
        @JsonNames("mimeType") val mimeType: String = "",
        @JsonNames("preferredPayloadType") val preferredPayloadType: Int? = null,
        @JsonNames("clockRate") val clockRate: Int? = null,
        @JsonNames("channels") var numChannels: Int? = 1,
        @JsonNames("parameters") var parameters: MutableMap<String, JsonPrimitive?> = linkedMapOf(),
        @JsonNames("rtcpFeedback") var rtcpFeedback: MutableList<RtcpFeedback> = arrayListOf(),
        @JsonNames("payloadType") val payloadType: Int? = null
) {}
