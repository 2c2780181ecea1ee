package app.controllers

enum class LiveStreamState {
    NONE,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    ERRORED;

    /**
     * Returns a one-entry map under the key "state". STARTING and STOPPING share one value.
     */
    fun toMap(): Map<String, String> {
        val value = when (this) {
            NONE -> "none"
            STARTING, STOPPING -> "stopping"
            STARTED -> "started"
            STOPPED -> "stopped"
            ERRORED -> "errored"
        }
        return hashMapOf("state" to value)
    }

    companion object
}
