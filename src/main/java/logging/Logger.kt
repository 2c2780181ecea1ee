package logging

/**
 * Console logger of the call stats; prints only in debug builds.
 */
class Logger internal constructor(private val isDebug: Boolean) : Logger2 {

    override fun onInfo(message: String) = print("INFO", message)
    override fun onWarning(message: String) = print("WARN", message)
    override fun onError(message: String) = print("ERROR", message)
    override fun onDebug(message: String) = print("DEBUG", message)

    private fun print(level: String, message: String) {
        if (isDebug) println("callstats:: $level $message")
    }
}
