package app.controllers

import kotlinx.serialization.Serializable

/**
 * The consumers of the room-node media path, looked up by consumer id.
 */
interface ConsumerController {
    fun getConsumerKind(consumerId: String): String?
    fun getConsumerAppData(consumerId: String): ConsumerAppData?
}

/**
 * The app data a consumer carries: whose media it is and whether it is a screen share.
 */
@Serializable
data class ConsumerAppData(val peerId: String, val screenShare: Boolean = false)
