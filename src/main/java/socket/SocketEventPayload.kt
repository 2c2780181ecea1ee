package socket

import kotlinx.serialization.Serializable

/**
 * Base of the payload models the room node pushes.
 */
@Serializable
abstract class SocketEventPayload
