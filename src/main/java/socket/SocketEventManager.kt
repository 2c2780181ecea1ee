/*
 * Holds registered listeners and fans connection events and decoded socket events out to them.
 * Every public call only launches a block on one scope limited to a single parallel task, so the
 * map and the set are touched by one block at a time and need no locks. As a result, registration
 * and delivery happen after the call returns, not during it.
 */
package socket

import events.SocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import signaling.WebSocketEvent

class SocketEventManager {

    // one task at a time so that listener changes and event delivery run serially
    private var scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    private val messageListeners = HashMap<WebSocketEvent, MutableSet<SocketEventListener>>()
    private val connectionListeners = mutableSetOf<SocketIoListener>()

    fun addConnectionEventListener(listener: SocketIoListener) {
        scope.launch {
            connectionListeners.add(listener)
        }
    }

    fun addMessageEventListener(event: WebSocketEvent, listener: SocketEventListener) {
        scope.launch {
            // A listener added twice for the same event is kept once in its set and is notified
            // once.
            messageListeners[event]?.add(listener)
                ?: run {
                    messageListeners[event] = mutableSetOf(listener)
                }
        }
    }

    fun submitConnectionEvent(socketIoConnectionEvent: ConnectionEvent) {
        scope.launch {
            connectionListeners.forEach {
                it.onEvent(socketIoConnectionEvent)
            }
        }
    }

    fun submitMessageEvent(messageEvent: SocketEvent) {
        scope.launch {
            notifyMessageEventListeners(messageEvent)
        }
    }

    private suspend fun notifyMessageEventListeners(messageEvent : SocketEvent) {
        // Events whose type has no listeners are dropped without being stored.
        if (messageListeners.isEmpty()) return
        messageListeners[messageEvent.type]?.forEach {
            it.onEvent(messageEvent)
        }
    }
}
