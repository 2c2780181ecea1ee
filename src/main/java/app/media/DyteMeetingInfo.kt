/*
 * Holds an auth token, room name, audio and video flags and base URL, compares and hashes on all
 * five, and builds itself from a string-keyed map.
 */
package app.media

class DyteMeetingInfo(
    val authToken: String,val roomName: String?,
    val isAudioEnabled: Boolean, val isVideoEnabled: Boolean,
    val baseUrl: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DyteMeetingInfo) return false
        if (authToken != other.authToken) return false
        if (roomName != other.roomName) return false
        if (isAudioEnabled != other.isAudioEnabled) return false
        // The last two checks are folded into one expression: differing video flags give false,
        // and otherwise the result is the baseUrl comparison.
        return if (isVideoEnabled != other.isVideoEnabled) false else baseUrl == other.baseUrl
    }

    override fun hashCode(): Int {
        var result = authToken.hashCode()
        result = 31 * result + (roomName?.hashCode() ?: 0)
        result = 31 * result + isAudioEnabled.hashCode()
        result = 31 * result + isVideoEnabled.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return ("DyteMeetingInfo(authToken=" + authToken + ", roomName=" + roomName + ", enableAudio=" + isAudioEnabled + ", enableVideo=" + isVideoEnabled
                + ", baseUrl=" + baseUrl + ")")
    }

    companion object {
        fun fromMap(map: Map<String, Any>): DyteMeetingInfo {
            // Each of the five keys must hold a value of the cast type, roomName included, or the
            // cast throws; the flags come from the enableAudio and enableVideo keys.
            return DyteMeetingInfo(
                roomName = map["roomName"] as String,
                authToken = map["authToken"] as String,
                isAudioEnabled = map["enableAudio"] as Boolean,
                isVideoEnabled = map["enableVideo"] as Boolean,
                baseUrl = map["baseUrl"] as String
            )
        }
    }
}
