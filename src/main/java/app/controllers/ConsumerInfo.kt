package app.controllers

/**
 * A remote producer that self consumes or may consume, as the hive controller records it.
 */
data class ConsumerInfo(
    val producerId: String,
    val kind: String,
    var paused: Boolean,
    val isScreenShare: Boolean,
    val peerId: String
)
