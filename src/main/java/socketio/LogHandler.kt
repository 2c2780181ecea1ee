package socketio

/**
 * Where [Logger2] writes its messages.
 */
interface LogHandler {
    fun info(message: String)
    fun error(message: String, throwable: Throwable?)
    fun debug(message: String)
    fun warn(message: String, throwable: Throwable?)
}

/**
 * The default [LogHandler]: standard output, errors and warnings to standard error.
 */
object ConsoleLogHandler : LogHandler {
    override fun info(message: String) = println(message)
    override fun error(message: String, throwable: Throwable?) = System.err.println(message)
    override fun debug(message: String) = println(message)
    override fun warn(message: String, throwable: Throwable?) = System.err.println(message)
}
