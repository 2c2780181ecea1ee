package room

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import socket.SocketEventPayload

/**
 * router-capability push: the media router's RTP capabilities as raw JSON.
 */
@Serializable
data class RouterCapability(val rtpCapabilities: JsonObject? = null) : SocketEventPayload()
