package app.api

/**
 * Points every backend URL at one server on this machine: the system property "meeting.server" or
 * the environment variable MEETING_SERVER (e.g. http://localhost:8080). Unset, the built-in hosts
 * are used.
 */
object ServerSetting {
    val localServer: String? = (System.getProperty("meeting.server") ?: System.getenv("MEETING_SERVER"))?.trimEnd('/')

    /** [default], or the local server followed by [localPath] when one is set. */
    fun http(default: String, localPath: String = ""): String = localServer?.let { it + localPath } ?: default

    /** Like [http], with the local server's scheme turned into ws/wss. */
    fun ws(default: String, localPath: String = ""): String =
        localServer?.let { it.replaceFirst("http", "ws") + localPath } ?: default
}
