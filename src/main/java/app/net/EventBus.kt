package app.net

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import logging.Logger2

class EventBus<EventKeyType, EventListenerType>(private val errorHandler: Logger2?) {

    private val listeners = hashMapOf<EventKeyType, MutableSet<EventListenerType>>()
    private val lock: ReentrantLock = ReentrantLock()

    /**
     * Adds a listener to the EventBus
     *
     * Whenever an event is dispatched on the eventbus, all
     * listeners of that event are invoked by the dispatched block.
     */
    fun add2(eventKey: EventKeyType, listener: EventListenerType): Boolean{
        return lock.withLock {
            // A set per key: adding the same listener twice returns false.
            listeners.getOrPut(eventKey){
                mutableSetOf()
            }.add(listener)
        }
    }

    /**
     * Removes all listeners from this eventbus.
     */
    fun clear() = lock.withLock {
        listeners.clear()
    }

    /**
     * Posts an event to this eventbus.
     *
     * The given block is applied to every listener added to that event;
     * exceptions thrown by a listener are reported and do not stop the others.
     */
    fun dispatch(dispatchedEventKey: EventKeyType, eventBlock : EventListenerType.() -> Unit){
        val receivers: List<EventListenerType>?

        lock.withLock {
            // Copied under the lock and invoked after it is released, so listeners may add or
            // remove listeners mid-dispatch.
            receivers = listeners[dispatchedEventKey]?.toList()
        }

        if(receivers==null)
            return

        receivers.forEach {
            try{
                eventBlock.invoke(it)
            }catch (err: Exception){
                errorHandler?.onDebug("Sockrates::error in listener of event ${dispatchedEventKey}::${err.message}")
            }
        }
    }

    /**
     * Removes a listener from the list of listeners
     */
    fun remove(eventKey: EventKeyType, listener: EventListenerType): Boolean{
        lock.withLock {
            listeners[eventKey]?.apply {
                // Emptied sets stay in the map; unknown keys return false.
                return remove(listener)
            }
        }
        return false
    }

}
