package dyte.stats

import hive2.HiveProducer
import media.Producer
import com.shepeliev.webrtckmp.RtcStatsReport

/**
 * Reads the id and stats snapshot of a producer from either the local or the remote (hive) source.
 */
internal class SessionReport(
    private val remote: Boolean,
    private val localSession: Producer? = null,
    private val remoteSession: HiveProducer? = null
) {
    val sessionId: String get() = if (remote) remoteSession!!.producerId else localSession!!.id

    /**
     * A missing remote session gives null, but a missing local session throws.
     */
    suspend fun fetchSummary(): RtcStatsReport? = if (remote) remoteSession?.getStats() else localSession!!.getStats()
}
