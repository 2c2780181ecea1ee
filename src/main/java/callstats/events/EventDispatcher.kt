package callstats.events

import app.auth.Authenticator
import callstats.observer.CallStatsObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant
import logging.LoggerProvider

/**
 * Stamps each entry with its dispatch time and sends it through the authenticator, one send at a
 * time. A failed send is reported to the observer and the entry dropped.
 */
class EventDispatcher(
    private val authenticator: Authenticator,
    private val callStatsObserver: CallStatsObserver,
    loggerProvider: LoggerProvider,
) {
    private val logger = loggerProvider.logger()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val lock = Mutex()

    fun dispatch(entry: EventEntry, time: Instant) {
        entry.timestamp = time
        scope.launch {
            lock.withLock {
                try {
                    authenticator.join(MeetingInfo(listOf(entry)))
                    logger.onDebug("Sent callstats event ${entry.event}")
                } catch (e: Exception) {
                    logger.onError("Failed to send callstats events: $e")
                    callStatsObserver.onError(e)
                }
            }
        }
    }
}
