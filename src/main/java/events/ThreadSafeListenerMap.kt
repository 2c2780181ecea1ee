/*
 * Maps each event key to a set of listeners and guards every read and change of the map with one
 * lock. Dispatch copies a key's listeners under the lock and calls them after releasing it.
 * Listeners therefore run outside the lock, and changes made during a dispatch do not affect the
 * current one.
 */
package events

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class ThreadSafeListenerMap<EventKeyType, EventListenerType> {

    private val listenersByKey = mutableMapOf<EventKeyType, MutableSet<EventListenerType>>()
    private val lock = ReentrantLock()

    open fun add(key: EventKeyType, listener: EventListenerType) {
        lock.withLock {
            listenersByKey
                .getOrPut(key) { mutableSetOf() }
                .add(listener)
        }
    }

    open fun remove(key: EventKeyType, listener: EventListenerType) {
        lock.withLock {
            listenersByKey[key]?.remove(listener)
        }
    }

    open fun clear() {
        lock.withLock {
            listenersByKey.clear()
        }
    }

    open fun remove(key: EventKeyType) {
        lock.withLock {
            listenersByKey.remove(key)
        }
    }

    open fun copyKey(key: EventKeyType, newKey: EventKeyType) {
        lock.withLock {
            val value = listenersByKey[key]

            // A missing or empty set is not copied, so newKey keeps whatever it had; otherwise
            // newKey gets its own copy, which replaces any earlier set.
            if (value != null && value.isNotEmpty()) {
                listenersByKey[newKey] = value.toMutableSet()
            }
        }
    }

    open fun dispatch(key: EventKeyType, eventBlock: (EventListenerType) -> Unit) {
        val listeners = lock.withLock {
            listenersByKey[key]?.toList()
        }
        listeners?.forEach { listener ->
            try {
                eventBlock(listener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
