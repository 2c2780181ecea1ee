/*
 * Function object that calls start on the given listener.
 */
package app.middleware

import listeners.StreamControlListener

object StartListener : (StreamControlListener) -> Unit {
    override fun invoke(listener: StreamControlListener) {
        listener.start()
    }
}
