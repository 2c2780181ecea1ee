/*
 * Counts messages in fixed time windows under one lock and, once a window's quota is used, refuses
 * messages until that window ends. checkRateLimit opens a new window when the old one has passed
 * and counts allowed messages. On a breach it hands off to startCooldown, which records the end
 * time and launches a coroutine that later clears the cooldown and count and emits on
 * cooldownFlow. The counters are only read or written while _lock is held.
 */
package chat

import ratelimit.RateLimitConfig
import kotlinx.datetime.Clock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Fixed-window limiter allowing maxMessages per intervalSeconds; a breach starts a cooldown lasting
 * until that window ends.
 */
class MessageRateLimiter {

    sealed interface RateLimitResult {

        object Allowed : RateLimitResult

        data class LimitBreached(val secondsUntilReset: Long) : RateLimitResult
    }

    val rateLimitConfig: RateLimitConfig

    private val _cooldownFlow = MutableSharedFlow<Unit>()

    val cooldownFlow: SharedFlow<Unit>
        get() = _cooldownFlow

    private val _lock = ReentrantLock()
    private var inCooldown = false
    private var messageCount = 0
    /**
     * Starts at 0, so the first check sees an elapsed time far beyond any window and opens a
     * window at the current time.
     */
    private var windowStartMs = 0L
    private var cooldownEndMs = 0L

    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        rateLimitConfig = defaultConfig
    }

    /**
     * Whole seconds rounded down, or 0 when end is not after start; called as (now,
     * cooldownEndMs), it gives the seconds left in the cooldown.
     */
    private fun elapsedSeconds(startMs: Long, endMs: Long): Long {
        val diff = endMs - startMs
        return if (diff > 0) diff / 1000 else 0
    }

    /**
     * Runs with _lock held by checkRateLimit. Example with 180 per 60 s: window at 0 ms, 181st
     * message at 45000 ms gives end 60000, remaining 15000, LimitBreached(15).
     */
    private fun startCooldown(startMs: Long, windowMs: Long, nowMs: Long): RateLimitResult.LimitBreached {
        val endMs = startMs + windowMs
        val remainingMs = endMs - nowMs
        cooldownEndMs = endMs
        launchCooldown(remainingMs)

        return RateLimitResult.LimitBreached(remainingMs / 1000)
    }

    private fun launchCooldown(delayMs: Long) {
        // Set without taking _lock here, relying on the caller already holding it.
        inCooldown = true

        // Waits until the cooldown times out, then resets the counters and notifies collectors.
        scope.launch {
            try {
                // awaitCancellation never returns normally, so the usual path is the timeout after
                // delayMs throwing TimeoutCancellationException.
                withTimeout(delayMs) {
                    awaitCancellation()
                }
            } catch (_: TimeoutCancellationException) {
                _lock.withLock {
                    inCooldown = false
                    messageCount = 0
                }
                // Emitted outside the lock; collectors not subscribed at this moment do not get
                // this signal.
                _cooldownFlow.emit(Unit)
            } catch (_: Exception) {
                _lock.withLock {
                    inCooldown = false
                }
            }
        }
    }

    fun checkRateLimit(): RateLimitResult {
        return _lock.withLock {
            val now = Clock.System.now().toEpochMilliseconds()

            if (inCooldown)
                return RateLimitResult.LimitBreached(elapsedSeconds(now, cooldownEndMs))

            val elapsed = now - windowStartMs
            val windowMs = rateLimitConfig.intervalSeconds * 1000L

            if (elapsed >= windowMs) {
                windowStartMs = now
                messageCount = 0
            }

            if (messageCount >= rateLimitConfig.maxMessages)
                return startCooldown(windowStartMs, windowMs, now)

            messageCount++
            RateLimitResult.Allowed
        }
    }

    companion object {

        /**
         * The getter builds a new config on every read; init reads it once.
         */
        private val defaultConfig: RateLimitConfig
            get() = RateLimitConfig(
                maxMessages = 180,
                intervalSeconds = 60,
            )
    }
}
