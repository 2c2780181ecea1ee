/*
 * Reads WebRTC stats reports and maps their entries into VideoConfig, AudioConfig and
 * WebRtcTransportStats records. fetchStreamMaps works on a whole transport: it picks the inbound
 * or outbound RTP entries by its two flags and passes every entry to toTransportStats.
 * fetchProducerVideo and fetchConsumerAudio read each given producer or consumer through
 * readStats, so one failing read drops only its own entries. Producers and consumers are also kept
 * in maps keyed by sessionId.
 */
package callstats

import callstats.events.TransportStatistics
import callstats.observer.CallStatsObserver
import callstats2.IpApiService
import com.shepeliev.webrtckmp.RtcStats
import com.shepeliev.webrtckmp.RtcStatsReport
import dyte.stats.SessionReport
import dyte.stats.StatsReader
import dyte.stats.TransportFacade
import kotlinx.coroutines.CoroutineScope
import logging.LoggerProvider

/**
 * Keeps the registered producers and consumers and turns their WebRTC stats into the stream and
 * transport records of the ping stats.
 */
internal class StreamManager(
    loggerProvider: LoggerProvider,
    private val callStatsObserver: CallStatsObserver,
    private val coroutineScope: CoroutineScope,
) {
    private val logger = loggerProvider.logger()
    private val ipApiService = IpApiService()
    /**
     * Keyed by sessionId, so adding a second report with the same id replaces the first. Removal
     * matches by id, not by instance.
     */
    private val producers = mutableMapOf<String, SessionReport>()
    private val consumers = mutableMapOf<String, StatsReader>()

    suspend fun getIpDetails(): IpDetails = ipApiService.getIpDetails()

    fun addProducer(producer: SessionReport) {
        producers[producer.sessionId] = producer
    }

    fun removeProducer(producer: SessionReport) {
        producers.remove(producer.sessionId)
    }

    fun addConsumer(consumer: StatsReader) {
        consumers[consumer.sessionId] = consumer
    }

    fun removeConsumer(consumer: StatsReader) {
        consumers.remove(consumer.sessionId)
    }

    /**
     * Reads the transport's stats: its streams (outbound when producing, inbound when consuming)
     * by kind, and the transport counters. A kind with no stream gives null.
     */
    suspend fun fetchStreamMaps(transport: TransportFacade, consuming: Boolean, producing: Boolean): VideoPermissions {
        // Every report from getStats is flattened to its entries, so the stats of all reports are
        // mixed in one list.
        val stats = transport.getStats().flatMap { it.stats.values }
        // With both flags set, both directions count; with neither set, streams is empty. Example:
        // producing true and consuming false, with one outbound-rtp video entry and one
        // inbound-rtp audio entry, give one video config and audio null.
        val streams = stats.filter { (producing && it.type == "outbound-rtp") || (consuming && it.type == "inbound-rtp") }
        val video = streams.filter { it.members["kind"] == "video" }.map { toVideoConfig(it) }
        val audio = streams.filter { it.members["kind"] == "audio" }.map { toAudioConfig(it) }
        // The transport counters are built from all entries, not just the filtered streams, so
        // they sum both directions whatever the flags.
        return VideoPermissions(
            video.ifEmpty { null },
            audio.ifEmpty { null },
            TransportStatistics(transport.transportId, consuming, producing, toTransportStats(stats)),
        )
    }

    suspend fun fetchProducerVideo(producers: List<SessionReport>): List<VideoConfig> =
        producers.flatMap { producer ->
            readStats { producer.fetchSummary() }
                .filter { it.type == "outbound-rtp" && it.members["kind"] == "video" }
                .map { toVideoConfig(it) }
        }

    suspend fun fetchConsumerAudio(consumers: List<StatsReader>): List<AudioConfig> =
        consumers.flatMap { consumer ->
            readStats { consumer.fetchReport() }
                .filter { it.type == "inbound-rtp" && it.members["kind"] == "audio" }
                .map { toAudioConfig(it) }
        }

    /**
     * A null report, or one without stats, gives an empty list. Any exception is logged as a
     * warning and also gives an empty list.
     */
    private suspend fun readStats(read: suspend () -> RtcStatsReport?): List<RtcStats> =
        try {
            read()?.stats?.values?.toList() ?: emptyList()
        } catch (e: Exception) {
            logger.onWarning("Failed to read stats: $e")
            emptyList()
        }

    /**
     * Any numeric member is widened to Double, so an ssrc of 1234 becomes 1234.0. A missing or
     * non-numeric member gives null.
     */
    private fun RtcStats.number(key: String): Double? = (members[key] as? Number)?.toDouble()

    private fun toVideoConfig(stats: RtcStats) = VideoConfig(
        stats.id, stats.number("ssrc"), stats.number("bytesSent"), stats.number("bytesReceived"),
        stats.number("packetsSent"), stats.number("packetsReceived"),
    )

    private fun toAudioConfig(stats: RtcStats) = AudioConfig(
        stats.id, stats.number("ssrc"), stats.number("bytesSent"), stats.number("bytesReceived"),
        stats.number("packetsSent"), stats.number("packetsReceived"),
    )

    /**
     * Sums the stream counters; round trip, bitrate and DTLS come from the transport and candidate
     * pair entries.
     */
    private fun toTransportStats(stats: List<RtcStats>): WebRtcTransportStats {
        // Gives null rather than 0 when no RTP entry has the key. Otherwise, for example,
        // bytesSent values of 100 and 250 sum to 350.0.
        fun sum(key: String) = stats.filter { it.type == "inbound-rtp" || it.type == "outbound-rtp" }
            .mapNotNull { it.number(key) }.takeIf { it.isNotEmpty() }?.sum()
        val transport = stats.firstOrNull { it.type == "transport" }
        // Only the first candidate-pair entry is used for round trip and bitrate, even when the
        // report holds several.
        val pair = stats.firstOrNull { it.type == "candidate-pair" }
        return WebRtcTransportStats(
            bytesReceived = sum("bytesReceived"),
            bytesSent = sum("bytesSent"),
            roundTripTime = pair?.number("currentRoundTripTime"),
            totalRoundTripTime = pair?.number("totalRoundTripTime"),
            availableOutgoingBitrate = pair?.number("availableOutgoingBitrate"),
            dtlsCipher = transport?.members?.get("dtlsCipher") as? String,
            dtlsState = transport?.members?.get("dtlsState") as? String,
            iceRole = transport?.members?.get("iceRole") as? String,
            packetsReceived = sum("packetsReceived"),
            packetsSent = sum("packetsSent"),
        )
    }
}
