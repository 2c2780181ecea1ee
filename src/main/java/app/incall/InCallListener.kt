package app.incall

/**
 * Told of audio-route and call events, by name.
 */
interface InCallListener {
    fun onCallEvent(event: String?, data: Any?)
}
