/*
 * Holds the four settings a meeting session starts from: an auth token, an audio flag, a video
 * flag and a base URL. Two instances are equal when all four match. fromMap builds an instance
 * from an untyped key-value map.
 */
package app.media

class MeetingInfo(
    val authToken: String, val enableAudio: Boolean,
    val enableVideo: Boolean, val baseUrl: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingInfo) return false

        if (authToken != other.authToken) return false
        if (enableAudio != other.enableAudio) return false
        if (enableVideo != other.enableVideo) return false
        if (baseUrl != other.baseUrl) return false

        return true
    }

    /**
     * Combines the fields in the same order equals compares them, using the multiplier 31, so
     * equal instances always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = authToken.hashCode()
        result = 31 * result + enableAudio.hashCode()
        result = 31 * result + enableVideo.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "DyteMeetingInfoV2(authToken=$authToken, enableAudio=$enableAudio, enableVideo=$enableVideo, baseUrl=$baseUrl)"
    }

    companion object {
        /**
         * Each key is cast to its exact type, with no defaults. A missing key, or a value of
         * another type, throws here instead of producing an instance.
         */
        fun fromMap(map: Map<String, Any>): MeetingInfo {
            return MeetingInfo(
                map["authToken"] as String,
                map["enableAudio"] as Boolean,
                map["enableVideo"] as Boolean,
                map["baseUrl"] as String,
            )
        }
    }
}
