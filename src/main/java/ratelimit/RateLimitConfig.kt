package ratelimit

/**
 * At most maxMessages chat messages per window of windowSeconds.
 */
data class RateLimitConfig(
    val maxMessages: Int,
    val windowSeconds: Int,
)
