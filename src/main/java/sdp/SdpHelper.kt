/*
 * Parses a nullable string to Int, giving null when it is absent or not an Int, and defines the
 * shared Json instance that decodes the grammar.
 */
package sdp

import kotlinx.serialization.json.Json

fun parseIntOrNull(s: String?): Int? {
    if (s != null) {
        try {
            s.toInt()
        } catch (e: Exception) {
            try {
                s.toLong()
                println("ERROR toInt failed but toLong succeeded for $s")
                return null
            } catch (e: Exception) {
                return null
            }
        }
        return s.toInt()
    }
    return null
}

val json = Json {
    f(true)
}
