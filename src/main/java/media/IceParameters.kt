package media

import kotlinx.serialization.Serializable

/**
 * The ICE credentials of the remote (server) side of a transport; iceLite when it only answers.
 */
@Serializable
class IceParameters(
    val usernameFragment: String,
    val password: String,
    val iceLite: Boolean? = null
)
