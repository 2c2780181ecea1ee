package app.controllers

/**
 * What a room-node producer is created with: its transport, kind, RTP parameters and app data,
 * the last two as JSON text.
 */
data class ProduceData(
    val transportId: String,
    val kind: String?,
    val rtpParameters: String,
    val appData: String?
)
