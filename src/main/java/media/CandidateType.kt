/*
 * Lists the kinds of ICE candidate and maps their lowercase text names back to the matching
 * constants.
 */
package media

import kotlinx.serialization.SerialName

@SerialName("io.evbenor.media.IceCandidateType")
enum class CandidateType {
    host,
    srflx,
    prflx,
    relay;

    companion object {
        private val byName = mapOf("host" to host, "srflx" to srflx, "prflx" to prflx, "relay" to relay)
        private val names = mapOf(host to "host", srflx to "srflx", prflx to "prflx", relay to "relay")

        /**
         * An unknown or differently cased name makes requireNotNull throw
         * IllegalArgumentException.
         */
        fun fromName(i: String): CandidateType = requireNotNull(byName[i])
    }
}
