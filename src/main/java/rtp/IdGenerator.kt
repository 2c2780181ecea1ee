package rtp

import java.util.UUID

/**
 * Random ids for transports and data channel messages.
 */
object IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()
}
