/*
 * Gives a transport id and a stats list from the local or hive transport chosen by remote, taking
 * the id from the hive side's peerId.
 */
package dyte.stats

import hive2.HiveTransport
import media.Transport
import com.shepeliev.webrtckmp.RtcStatsReport

/**
 * Provides transport identifiers and stats snapshots regardless of local or remote sources.
 */
internal class TransportFacade(
    private val remote: Boolean,
    private val localTransport: Transport? = null,
    private val remoteTransport: HiveTransport? = null
) {
    val transportId: String get() = if (remote) remoteTransport!!.peerId!! else localTransport!!.id

    suspend fun getStats(): List<RtcStatsReport> {
        if (!remote) {
            return localTransport!!.getStats()
        }
        val stats = remoteTransport!!.getStats()
        // A null hive snapshot becomes an empty list, and any other snapshot becomes a single
        // element.
        return listOfNotNull(stats)
    }
}
