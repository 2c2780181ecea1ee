package app.util

import java.util.UUID

/**
 * Generates random UUID strings.
 */
class UuidGenerator {
    /**
     * A random version 4 UUID in its 36-character hyphenated text form.
     */
    fun generate() = UUID.randomUUID().toString()
}
