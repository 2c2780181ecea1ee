/*
 * Function object that calls stop on the given listener.
 */
package app.middleware

import listeners.StreamControlListener

object StopListener : (StreamControlListener) -> Unit {
    override fun invoke(listener: StreamControlListener) {
        listener.stop()
    }
}
