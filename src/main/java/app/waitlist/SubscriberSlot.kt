package app.waitlist

abstract class SubscriberSlot {
    protected var value: SubscriberCallbacks? = null
        private set

    /**
     * Removes the given subscriber, if it is the one attached
     * returns false otherwise
     */
    open fun detach(subscriber: SubscriberCallbacks): Boolean {
        // Detaching any other subscriber leaves the slot unchanged.
        return if (value == subscriber) {
            value = null
            true
        } else {
            false
        }
    }

    /**
     * Attach subscriber to the slot, if slot empty
     * returns false if there already is a subscriber attached
     */
    open fun attach(subscriber: SubscriberCallbacks): Boolean {
        // An occupied slot is never replaced, so the current subscriber must be detached first.
        return if (value === null) {
            value = subscriber
            true
        } else {
            false
        }
    }

    interface SubscriberCallbacks {
        fun onOpen()
        fun onClose()
    }
}
