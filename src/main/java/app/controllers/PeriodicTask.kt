/*
 * Runs task over and over on Dispatchers.Default, waiting intervalMillis before each run, until
 * stop cancels the coroutine.
 */
package app.controllers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs task every intervalMillis between start and stop.
 */
class PeriodicTask(
    private val intervalMillis: Long = 10_000L,
    private val task: () -> Unit
) {
    private val scope = CoroutineScope(Dispatchers.Default)
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                // The wait comes before the task, so with the default 10_000 the first run happens
                // ten seconds after start, not at once.
                delay(intervalMillis)
                task()
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
