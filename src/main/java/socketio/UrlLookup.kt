package socketio

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

/**
 * Cache for active socket.io client connections
 */
object UrlLookup {
    private val cache = mutableMapOf<String, Manager>()

    /**
     *
     * @param url
     * @param opts Settings
     * See Manager's class constructor for more details.  Settings are the same as those used there.
     * @return Socket io socket with the given options.
     */
    private fun lookupSocket(url: String, opts: Options): Socket {
        val parser = URLBuilder(url)
        val id = "${parser.protocol}://${parser.host}:${parser.port}"
        // An empty path maps to the root namespace.
        val namespace = if (parser.pathSegments.isEmpty()) "/" else parser.encodedPath
        val sameNamespace = cache[id]?.nsps?.containsKey(namespace) == true
        // Reusing a manager that already serves this namespace would share one socket, so a fresh
        // manager is made instead.
        val newConnection = opts.forceNew == true || opts.multiplex == false || sameNamespace

        val io = if (newConnection) {
            Manager(url, opts)
        } else {
            cache.getOrPut(id) { Manager(url, opts) }
        }

        // The URL's query replaces any query already in opts.
        if (!parser.parameters.isEmpty()) {
            opts.query = parser.parameters.build()
        }
        return io.socket(namespace)
    }

    fun lookup(uri: String, opts: Options) = lookupSocket(uri, opts)
}
