/*
 * Pairs a device id with an AudioDeviceType and round-trips both through a map that holds the type
 * as a nested map.
 */
package app.media

class DyteAudioDevice(private val id: String, val type: AudioDeviceType) {
    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        map["type"] = type.toMap()
        return map
    }

    /**
     * Equal only when id and type both match, which keeps it consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DyteAudioDevice) return false
        if (id != other.id) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "DyteAudioDevice(id=$id, type=$type)"
    }

    companion object {
        /**
         * A missing or mistyped id or type entry makes the cast throw.
         */
        fun fromMap(map: Map<String, Any>): DyteAudioDevice {
            return DyteAudioDevice(
                map["id"] as String,
                AudioDeviceType.fromMap(map["type"] as Map<String, Any>
            ))
        }
    }
}
