package app.bridge

/**
 * Receives the named events that the event bridges build: a map with "name" and "args".
 */
fun interface EventSink {
    fun dispatch(event: Map<String, Any?>)
}
