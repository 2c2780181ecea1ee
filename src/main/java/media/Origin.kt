package media

import kotlinx.serialization.Serializable

/**
 * o=<username> <sessionId> <sessionVersion> <netType> IP<ipVersion> <address>
 */
@Serializable
class Origin(
    val username: String,
    val sessionId: String,
    val sessionVersion: String,
    val netType: String,
    val ipVersion: Int,
    val address: String
)
