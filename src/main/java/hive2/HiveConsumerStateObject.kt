package hive2

import com.shepeliev.webrtckmp.MediaStreamTrackKind

/**
 * The server's answer to a consume request: the consumer id and the producer's track, its
 * screen-share flag and paused state.
 */
class HiveConsumerStateObject(
    val consumerId: String,
    val trackId: String,
    val streamId: String,
    val screenShareOnProducer: Boolean,
    val pausedOnProducer: Boolean,
    val kind: MediaStreamTrackKind
)
