/*
 * Keeps two listener sets: one is called directly on a serial background dispatcher, and for the
 * other each call is posted to the main dispatcher. Every change to either set is queued on that
 * one-at-a-time scope, so changes and emissions happen in submission order rather than at the call
 * site.
 */
package events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import listener.SdpInvalidLine

open class EventEmitter<T : SdpInvalidLine> {
    private val listeners = mutableSetOf<T>()
    private val mainThreadListeners = mutableSetOf<T>()

    // Listener sets are only changed in this serial scope
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Returns before the listener is stored, because the add only happens when the serial scope
     * reaches it.
     */
    fun addListener(listener: T) {
        scope.launch {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: T) {
        scope.launch {
            listeners.remove(listener)
        }
    }

    fun remove(listener: T) {
        scope.launch {
            mainThreadListeners.remove(listener)
        }
    }

    fun add(listener: T) {
        scope.launch {
            mainThreadListeners.add(listener)
        }
    }

    fun copy(emitter: EventEmitter<T>) {
        // Reads the source's sets on the source's own serial dispatcher, so the snapshot falls
        // between its queued changes.
        val copied = runBlocking(emitter.scope.coroutineContext) {
            emitter.listeners.toList() to emitter.mainThreadListeners.toList()
        }
        scope.launch {
            listeners.addAll(copied.first)
            mainThreadListeners.addAll(copied.second)
        }
    }

    fun clearListeners() {
        scope.launch {
            listeners.clear()
            mainThreadListeners.clear()
        }
    }

    /**
     * Direct listeners finish before this returns, but main-thread listeners are only queued and
     * may run afterwards.
     */
    open fun emitEvent(event: (T) -> Unit) =
        runBlocking(scope.coroutineContext) {
            listeners.forEach { listener ->
                event(listener)
            }

            val mainScope = CoroutineScope(Dispatchers.Main)

            mainThreadListeners.forEach { listener ->
                mainScope.launch {
                    event(listener)
                }
            }
        }

}
