package app.middleware

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Singleton function value; invoking it only calls start on the listener.
 */
object StartListener : (LiveStreamStateListener) -> Unit {
    override fun invoke(listener: LiveStreamStateListener) {
        listener.start()
    }
}
