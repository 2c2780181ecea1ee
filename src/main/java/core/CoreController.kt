package core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base of the meeting controllers: each gets its own scope for background work and a scope on the
 * main thread for callbacks to the app. The media hooks do nothing unless a controller that owns
 * media overrides them.
 */
abstract class CoreController {
    protected open val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    protected val controllerScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    open fun init() {}
    open fun connectMedia() {}
    open fun disconnectMedia() {}
    open fun connectToRoomNode() {}
    open fun createProducers() {}
    open fun closeProducers() {}
    open suspend fun isPeerProducing(peerId: String): Boolean = false
    open suspend fun isSelfProducing(): Boolean = false
}
