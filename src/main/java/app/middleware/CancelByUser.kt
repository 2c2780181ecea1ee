package app.middleware

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Cancels the given listener, always with the reason "cancelled by user".
 */
object CancelByUser : (LiveStreamStateListener) -> Unit {
    override fun invoke(listener: LiveStreamStateListener) {
        listener.cancel("cancelled by user")
    }
}
