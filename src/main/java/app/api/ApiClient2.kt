/*
 * Declares the suspend REST calls a meeting needs against baseUrl: sending logs, listing and
 * authorizing plugins, live-stream start, stop and URL, ICE servers, participant and room-node
 * data, and IP details. Only sendLogs accepts null, and only getIpDetails may return null.
 */
package app.api

import app.model.MeetingSessionInfo
import app.model.ParticipantInfo
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import observability.LogsPayload

/**
 * The meeting REST calls (internal, as the models they return).
 */
internal interface ApiClient2 {
    val baseUrl: String
    suspend fun sendLogs(logs: LogsPayload?)
    suspend fun authorizePlugin(pluginId: String): PluginAuthResponse
    suspend fun getPlugins(): MultiplePluginResponse
    suspend fun getLiveStreamUrl(): String
    suspend fun startLiveStream()
    suspend fun stopLiveStream()
    suspend fun getICEServers(): IceServersWrapper
    suspend fun getParticipantInfo(): ParticipantInfo
    suspend fun getRoomNodeData(): MeetingSessionInfo
    suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload?

}
