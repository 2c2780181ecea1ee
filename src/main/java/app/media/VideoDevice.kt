/*
 * Holds a camera id and type and converts to and from a map keyed by "id" and "type", with the
 * type nested as its own map.
 */
package app.media

data class VideoDevice(private val id: String, private val type: CameraType) {
  fun getId(): String = id
  fun getType(): CameraType = type

  companion object {
    fun fromMap(map: Map<String, Any>): VideoDevice {
      val id = map["id"] as String
      val type = map["type"] as Map<String, Any>

      return VideoDevice(id, CameraType.fromMap(type))
    }
  }

  fun toMap(): Map<String, Any> {
    return hashMapOf(
      "id" to id,
      "type" to type.toMap()
    )
  }

  override fun toString(): String = "DyteVideoDevice(id=$id, type=$type)"
}
