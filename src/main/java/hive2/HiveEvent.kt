package hive2

import com.shepeliev.webrtckmp.SessionDescription

/**
 * data is null for "pause" and "resume"; "close" carries the reason, "newtransport" the transport.
 */
class HiveEvent(
    val name: String,
    var value: Any? = null
) {
    val data: Any? get() = value
    val description: SessionDescription get() = value as SessionDescription
}
