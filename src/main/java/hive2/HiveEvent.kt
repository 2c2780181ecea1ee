/*
 * Named event with an optional payload; description casts data and throws unless data is a
 * SessionDescription.
 */
package hive2

import com.shepeliev.webrtckmp.SessionDescription

class HiveEvent(
    val name: String,
    var data: Any? = null
) {
    val description: SessionDescription get() = data as SessionDescription
}
