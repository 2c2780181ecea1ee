package app.middleware

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Singleton function value; invoking it only calls stop on the listener.
 */
object StopListener : (LiveStreamStateListener) -> Unit {
    override fun invoke(listener: LiveStreamStateListener) {
        listener.stop()
    }
}
