/*
 * Creates its Logger lazily on first request and returns that same instance afterwards.
 */
package logging

class LoggerProvider(private val isDebug: Boolean) {
    private val logger by lazy { Logger(isDebug) }

    fun logger(): Logger = logger
}
