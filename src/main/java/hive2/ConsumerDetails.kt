/*
 * Extends ConsumerInfo with the producer's id, the producing peer's id and app data, passing the
 * six overridden properties straight to the base constructor.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrackKind

class ConsumerDetails(
    override val consumerId: String,
    override val trackId: String,
    override val streamId: String,
    override val isPaused: Boolean,
    override val isProducerPaused: Boolean,
    override val kind: MediaStreamTrackKind,
    val producerId: String,
    val producingPeerId: String,
    val appData: Map<String, Any?>
) : ConsumerInfo(consumerId, trackId, streamId, isPaused, isProducerPaused, kind)
