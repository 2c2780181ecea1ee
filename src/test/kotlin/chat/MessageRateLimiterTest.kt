/*
 * Checks the MessageRateLimiter window. Exactly maxMessages calls pass, and the next one is
 * refused with a wait between 1 second and the full interval. Refusals continue while that window
 * lasts.
 */
package chat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageRateLimiterTest {
    @Test
    fun allowsExactlyMaxMessagesPerWindowThenBreachesUntilTheWindowEnds() {
        val limiter = MessageRateLimiter()
        val max = limiter.rateLimitConfig.maxMessages
        // The loop runs with no pauses, so all maxMessages calls fall in one window.
        repeat(max) {
            assertEquals(MessageRateLimiter.RateLimitResult.Allowed, limiter.checkRateLimit())
        }
        val breach = limiter.checkRateLimit()
        assertTrue(breach is MessageRateLimiter.RateLimitResult.LimitBreached)
        val seconds = (breach as MessageRateLimiter.RateLimitResult.LimitBreached).secondsUntilReset
        assertTrue(seconds in 1..limiter.rateLimitConfig.intervalSeconds.toLong())
        // Still cooling down: the next message is refused too.
        assertTrue(limiter.checkRateLimit() is MessageRateLimiter.RateLimitResult.LimitBreached)
    }
}
