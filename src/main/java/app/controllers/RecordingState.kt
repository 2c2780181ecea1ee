package app.controllers

enum class RecordingState {
    IDLE,
    STARTING,
    RECORDING,
    STOPPING,
    PAUSED;

    /**
     * Returns a one-entry map under the key "state", as LiveStreamState does.
     */
    fun toMap(): Map<String, String> = hashMapOf("state" to name.lowercase())
}
