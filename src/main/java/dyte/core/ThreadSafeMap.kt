/*
 * A map whose accesses all run one at a time on a single coroutine scope; get and remove block the
 * caller until done, while set returns at once.
 */
package dyte.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ThreadSafeMap<Key, Value> {
    private val map = mutableMapOf<Key, Value>()
    // Every access to the map is confined to this serial scope
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    operator fun get(key: Key): Value? {
        return runBlocking {
            scope.async {
                map[key]
            }.await()
        }
    }

    /**
     * The computed value is not stored, and it is also computed when the stored value is null.
     */
    fun getOrCompute(key: Key, execute: () -> Value): Value {
        return get(key) ?: execute()
    }

    fun getOrThrow(key: Key) = get(key) ?: throw NoSuchElementException()

    fun remove(key: Key): Value? {
        return runBlocking {
            scope.async {
                map.remove(key)
            }.await()
        }
    }

    operator fun set(key: Key, value: Value) {
        // This is fire-and-forget, so the write may not have run yet when set returns.
        scope.launch {
            map[key] = value
        }
    }
}
