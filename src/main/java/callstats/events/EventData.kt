/*
 * Holds the payloads of call stats events as one sealed, serializable hierarchy. Empty is for
 * events with no data, and PingStatsData carries the two transports' statistics with the stream
 * lists that StreamManager produces.
 */
package callstats.events

import callstats.AudioConfig
import callstats.VideoConfig
import kotlinx.serialization.Serializable

@Serializable
sealed class EventData {
    @Serializable
    object Empty : EventData()

    @Serializable
    class PingStatsData(
        val producingTransport: TransportStatistics?,
        val consumingTransport: TransportStatistics?,
        val video: List<VideoConfig>?,
        val audio: List<AudioConfig>?,
    ) : EventData()

    @Serializable
    class CallJoinBeginData(val peerMetaData: PeerMetaData) : EventData()

    @Serializable
    class PreCallTestCompleteData : EventData()

    @Serializable
    class NetworkQualityTestEndData : EventData()

    @Serializable
    class ParticipantRoleToggleData : EventData()
}
