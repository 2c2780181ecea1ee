package listeners

/**
 * Start, stop and cancel of a media stream, as the middleware actions drive it.
 */
interface StreamControlListener {
    fun start()
    fun stop()
    fun cancel(reason: String)
}
