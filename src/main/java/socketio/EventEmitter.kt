package socketio

/**
 * EventEmitter implements the observer pattern.
 *
 */

open class EventEmitter {
    private val listeners = mutableMapOf<String, MutableList<(Any?)->Unit>>()
    private val onceListeners = mutableMapOf<String, MutableList<(Any?)->Unit>>()
    private val anyListeners: MutableList<((String, Any?)->Unit)> = mutableListOf()

    fun clear() {
        listeners.clear()
        onceListeners.clear()
        anyListeners.clear()
    }

    /**
     * Add new handler to a specific event
     * @param event
     * @param handler
     */
    fun on(event: String, handler: (Any?)->Unit) {
        if (listeners[event] == null) {
            listeners[event] = mutableListOf()
        }
        listeners[event]?.add(handler)
    }

    /**
     * Add a fire-only-once handler to a specific event
     * @param event
     * @param handler
     */
    fun once(event: String, handler: (Any?)->Unit) {
        if (this.onceListeners[event] == null) {
            this.onceListeners[event] = mutableListOf()
        }
        onceListeners[event]?.add(handler)
    }

    /**
     * Remove handler for an event (or all handlers of the event)
     * @param event
     * @param handler
     */
    fun off(event: String, handler: ((Any?) -> Unit)?) {
        if (handler != null) {
            // Only the first matching registration is removed, so a handler added twice stays
            // registered once.
            listeners[event]?.remove(handler)
            onceListeners[event]?.remove(handler)
            if (listeners[event]?.isEmpty() == true) {
                listeners.remove(event)
            }
            if (this.onceListeners[event]?.isEmpty() == true || this.onceListeners[event] == null) {
                this.onceListeners.remove(event)
            }
        } else {
            // A null handler drops every handler for the event.
            listeners.remove(event)
            this.onceListeners.remove(event)
        }
    }

    /**
     * Emit an event
     * @param event Event name
     * @param data Optional arguments
     */
    open fun emit(event: String, data: Any? = null) {
        // Copy first so a handler that calls on or off during this loop does not change the list
        // being iterated. Persistent handlers run before once handlers, then catch-all handlers.
        val listenerCopy = (listeners[event] ?: emptyList()).toList()
        Logger2.debug("${listenerCopy.size} event listeners registered for $event")
        for (c in listenerCopy) {
            c(data)
        }
        // Fire any once-only handlers
        (onceListeners.remove(event) ?: mutableListOf()).forEach {
            it(data)
        }
        anyListeners.forEach { it(event, data)}
    }
}
