package hive2

import com.shepeliev.webrtckmp.MediaStreamTrackKind as b0_2

/**
 * Every property is open so ConsumerDetails can override it as a constructor property.
 */
open class ConsumerInfo(
    open val consumerId: String,
    open val trackId: String,
    open val streamId: String,
    open val isPaused: Boolean,
    open val isProducerPaused: Boolean,
    open val kind: b0_2,
)
