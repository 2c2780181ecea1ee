package ratelimit

/**
 * At most maxMessages chat messages per window of windowSeconds (the chat calls it the interval).
 */
data class RateLimitConfig(
    val maxMessages: Int,
    val windowSeconds: Int,
) {
    val intervalSeconds: Int get() = windowSeconds
}
