/*
 * Lists the live stream's lifecycle states and turns each into a one-entry map for callers that
 * need plain strings.
 */
package app.controllers

enum class LiveStreamState {
    NONE,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    ERRORED;

    /**
     * Returns a one-entry map under the key "state".
     */
    fun toMap(): Map<String, String> {
        // Each constant maps to its lowercase name, for example STOPPED to "stopped".
        val value = when (this) {
            NONE -> "none"
            STARTING -> "starting"
            STOPPING -> "stopping"
            STARTED -> "started"
            STOPPED -> "stopped"
            ERRORED -> "errored"
        }
        return hashMapOf("state" to value)
    }

    companion object
}
