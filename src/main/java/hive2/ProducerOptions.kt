/*
 * Adds the local id, handler, track, stop-on-close flag and timestamp that HiveConsumer reads to
 * ProducerInfo; kind goes only to the base, where it stays private.
 */
package hive2

import hive.handlers.HiveHandler
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackKind

class ProducerOptions(
    val id: String?,
    override val producerId: String,
    override val producingPeerId: String,
    kind: MediaStreamTrackKind,
    override var paused: Boolean?,
    override val appData: Map<String, Any?>?,
    val localId: String,
    val handler: HiveHandler,
    val track: MediaStreamTrack?,
    val stopTrackOnClose: Boolean?,
    val timestamp: Long?
) : ProducerInfo(id, producerId, producingPeerId, kind, paused, appData)
