/*
 * Holds a track with its ids, enabled, paused and closed flags, handler, app data and timestamp.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrack
import hive.handlers.HiveHandler

class TrackInfo(
    val id: String,
    val localId: String,
    val track: MediaStreamTrack,
    val isEnabled: Boolean,
    val isPaused: Boolean,
    val isClosed: Boolean,
    val handler: HiveHandler,
    val appData: Map<String, Any?>,
    val timestamp: Long?
)
