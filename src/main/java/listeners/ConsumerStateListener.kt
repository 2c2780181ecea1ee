package listeners

/**
 * State changes of a media consumer session, as the hive actions report them.
 */
interface ConsumerStateListener {
    fun onConsumerEnabled(enabled: Boolean) {}
    fun onConsumerClosed() {}
    fun onCancelled(reason: String) {}
    fun onStopped() {}
}
