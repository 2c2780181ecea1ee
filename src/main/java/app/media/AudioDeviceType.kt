/*
 * Lists audio output routes and converts each to and from a string map; fromMap reads only the
 * deviceType entry.
 */
package app.media

enum class AudioDeviceType(val deviceType: String, val displayName: String) {
    WIRED("WIRED_HEADSET", "Headset"),
    SPEAKER("SPEAKER_PHONE", "Speaker"),
    BLUETOOTH("BLUETOOTH", "Bluetooth"),
    EAR_PIECE("EARPIECE", "Earpiece"),
    UNKNOWN("NONE", "Unknown");

    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["deviceType"] = deviceType
        map["displayName"] = displayName
        return map
    }

    companion object {
        fun fromMap(map: Map<String, Any>): AudioDeviceType {
            // Any other value, a missing key, or NONE falls through to UNKNOWN, so fromMap never
            // throws.
            return when (map["deviceType"]) {
                "WIRED_HEADSET" -> WIRED
                "SPEAKER_PHONE" -> SPEAKER
                "BLUETOOTH" -> BLUETOOTH
                "EARPIECE" -> EAR_PIECE
                else -> return UNKNOWN
            }
        }
    }
}
