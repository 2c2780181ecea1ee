/*
 * Measures how long named operations take. startTrace stores a start time per id; endTrace
 * computes the elapsed milliseconds, logs them through DyteLogger.debug and drops the id. One lock
 * guards the shared list across threads.
 */
package observability

import kotlinx.datetime.Clock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TraceRegistry: TraceRecorder {
    private val traces = mutableListOf<DyteTrace>()
    private val lock = ReentrantLock()

    private fun currentTime(): Long {
        return Clock.System.now().toEpochMilliseconds()
    }

    override fun startTrace(id: String) {
        lock.withLock {
            val exists = traces.find { it.id == id }
            // Repeated starts keep the first start time.
            if (exists == null) {
                traces.add(
                    DyteTrace(
                        id = id,
                        startedAt = currentTime()
                    )
                )
            }
        }
    }

    override fun endTrace(id: String) {
        lock.withLock {
            val trace = traces.find { it.id == id }
            // An id never started, or already ended, is ignored.
            trace?.let {
                val endTime = currentTime()
                it.endedAt = endTime
                // Started at 1000 and ended at 1250 gives 250 ms.
                val timeTaken = it.endedAt - it.startedAt
                DyteLogger.debug(
                    "Tracer::${it.id} took ${timeTaken}",
                    props = mapOf(
                        "traceId" to it.id,
                        "traceTimeTaken" to timeTaken.toString()
                    )
                )
                // Removing the entry lets the same id be traced again.
                traces.removeAll { it.id == id }
            }
        }
    }
}
