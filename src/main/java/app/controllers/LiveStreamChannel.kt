package app.controllers

/**
 * What the live stream module reads and calls of the live stream controller.
 */
interface LiveStreamChannel {
    suspend fun loadData()
    fun loadLiveStreamState()
    suspend fun start()
    suspend fun stop()
    fun snapshot(): LiveStreamSnapshot
}

/**
 * The live stream as seen at one moment: playback url, the livestream's id, state and viewer count.
 */
data class LiveStreamSnapshot(
    val url: String?,
    val id: String?,
    val state: LiveStreamState,
    val peerCount: Int
)
