/*
 * Camera facing with a display label, round-tripped through a map. fromMap treats anything but
 * REAR as FRONT.
 */
package app.media

enum class CameraType(val displayName: String) {
    FRONT("Front"),
    REAR("Rear");

    fun toMap(): Map<String, Any> = hashMapOf("cameraType" to name, "displayName" to displayName)

    companion object {
        fun fromMap(map: Map<String, Any>): CameraType = if (map["cameraType"] == REAR.name) REAR else FRONT
    }
}
