/*
 * Open base class holding a consumer's ids, paused flags and track kind, which ConsumerDetails
 * overrides.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrackKind

open class ConsumerInfo(
    open val consumerId: String,
    open val trackId: String,
    open val streamId: String,
    open val isPaused: Boolean,
    open val isProducerPaused: Boolean,
    open val kind: MediaStreamTrackKind,
)
