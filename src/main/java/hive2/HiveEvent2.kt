package hive2

import webrtc.MediaItem
import webrtc.MediaSource

open class HiveEvent2(
    val items: List<MediaItem>? = null,
    val source: MediaSource? = null,
    val attributes: Map<String, Any>? = null,
    val data: Any? = null,
    val extras: Map<String, Any>? = null
)
