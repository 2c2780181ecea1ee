package ratelimit

/**
 * At most maxMessages chat messages per window of intervalSeconds.
 */
data class RateLimitConfig(
    val maxMessages: Int,
    val intervalSeconds: Int,
)
