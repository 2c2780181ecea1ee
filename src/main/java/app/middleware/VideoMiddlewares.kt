/*
 * Holds one process-wide list of video middlewares. Adds and removes are launched on a single
 * dedicated thread under a mutex, so they return before they take effect. The getter blocks the
 * caller until it can copy the list under the same mutex.
 */
package app.middleware

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object VideoMiddlewares {

    private val scope = CoroutineScope(newSingleThreadContext("DyteVideoMiddlewares"))
    // Guards access to the middleware list.
    private val mutex = Mutex()
    private val middlewares = mutableListOf<VideoMiddleware>()

    val videoMiddlewares: List<VideoMiddleware>
        get() = runBlocking { mutex.withLock { middlewares.toList() } }

    fun addVideoMiddleware(middleware: VideoMiddleware) {
        scope.launch { mutex.withLock { middlewares.add(middleware) } }
    }

    fun removeVideoMiddleware(middleware: VideoMiddleware) {
        // remove drops only the first equal entry, so a middleware added twice needs two removes.
        scope.launch { mutex.withLock { middlewares.remove(middleware) } }
    }

}
