/*
 * Function object that cancels a listener with a fixed user-cancel reason.
 */
package app.middleware

import listeners.StreamControlListener

object CancelByUser : (StreamControlListener) -> Unit {
    override fun invoke(listener: StreamControlListener) {
        listener.cancel("cancelled by user")
    }
}
