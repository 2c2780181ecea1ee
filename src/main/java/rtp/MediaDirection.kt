/*
 * Pairs each media direction with a lowercase text token in both directions, and the serializer
 * annotation makes kotlinx.serialization read and write that token.
 */
package rtp

import kotlinx.serialization.Serializable

@Serializable(with = MediaDirectionSerializer::class)
enum class MediaDirection {
  SendRecv,
  SendOnly,
  RecvOnly,
  Inactive;

  companion object {

    private val valueByName: Map<String, MediaDirection> = mapOf(
      "sendrecv" to SendRecv,
      "sendonly" to SendOnly,
      "recvonly" to RecvOnly,
      "inactive" to Inactive
    )

    val nameByValue: Map<MediaDirection, String> = mapOf(
      SendRecv to "sendrecv",
      SendOnly to "sendonly",
      RecvOnly to "recvonly",
      Inactive to "inactive"
    )

    /**
     * Lookup is case-sensitive, so an unknown token such as "SendRecv" throws
     * IllegalArgumentException.
     */
    fun fromName(i: String): MediaDirection = requireNotNull(valueByName[i])

    /**
     * A null direction finds no entry and also throws.
     */
    fun nameOf(direction: MediaDirection?): String = requireNotNull(nameByValue[direction])
  }
}
