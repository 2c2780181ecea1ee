/*
 * Gives blocking access to the plugin lists of a PluginsController, running each controller call
 * on the supplied scope's context, and tears that scope down in clear.
 */
package chat2

import app.plugin.PluginsController
import events.EventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import listeners.PluginListener

class DytePlugins(
    val pluginsController: PluginsController,
    private val scope: CoroutineScope
) : EventEmitter<PluginListener>() {
    /**
     * onCleared must run before cancel, because withContext on a cancelled job throws, so
     * reversing the steps would skip the cleanup.
     */
    internal suspend fun clear() {
        withContext(scope.coroutineContext) {
            pluginsController.onCleared()
        }
        scope.cancel()
    }

    @Throws(InterruptedException::class)
    fun getActive(): List<DytePlugin> {
        return runBlocking {
            withContext(scope.coroutineContext) {
                pluginsController.getActivePluginList()
            }
        }
    }

    @Throws(InterruptedException::class)
    fun getAll(): List<DytePlugin> {
        return runBlocking {
            withContext(scope.coroutineContext) {
                pluginsController.getAllPluginList()
            }
        }
    }
}
