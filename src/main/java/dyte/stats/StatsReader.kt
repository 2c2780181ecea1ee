/*
 * Exposes ids, app data and stats of a consumer from the local or hive source chosen by remote,
 * and property reads need that source to be non-null.
 */
package dyte.stats

import hive2.HiveConsumer
import media.Consumer
import com.shepeliev.webrtckmp.RtcStatsReport

/**
 * Reads identifiers and stats snapshots of a consumer from either the local or the remote (hive) source.
 */
internal class StatsReader(
    private val remote: Boolean,
    private val localSource: Consumer? = null,
    private val remoteSource: HiveConsumer? = null
) {
    val statsMap: Map<String, Any?> get() = if (remote) {
        remoteSource!!.appData ?: emptyMap()
    } else {
        localSource!!.appData
    }

    val sessionId: String get() = if (remote) remoteSource!!.consumerId else localSource!!.id
    val endpoint: String get() = if (remote) remoteSource!!.producerId else localSource!!.producerID
    /**
     * Locally the peer id is the peerId entry of appData, or empty when it is missing or not a
     * String.
     */
    val peerId: String get() = if (remote) remoteSource!!.producingPeerId else localSource!!.appData["peerId"] as? String ?: ""

    suspend fun fetchReport(): RtcStatsReport? = if (remote) remoteSource?.getStats() else localSource!!.getStats()
}
