package app.bridge

/**
 * Receives the named events that the event bridges build: a map with "name" and "args". send is
 * the same call under the name the forwarders use.
 */
fun interface EventSink {
    fun dispatch(event: Map<String, Any?>)

    fun send(event: Map<String, Any?>) = dispatch(event)
}
