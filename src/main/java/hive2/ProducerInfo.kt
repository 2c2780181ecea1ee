/*
 * Open base with a producer's ids, kind, paused flag and app data, extended by ProducerOptions.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrackKind

open class ProducerInfo(
    private val id: String?,
    open val producerId: String,
    open val producingPeerId: String,
    private val kind: MediaStreamTrackKind,
    open var paused: Boolean?,
    open val appData: Map<String, Any?>?
)
