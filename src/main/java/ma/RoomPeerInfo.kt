/*
 * Immutable room peer record built from socket payloads; nullable fields are null when the payload
 * omits them, and flags carry recorder type and hidden status.
 */
package ma

import app.controllers.StageStatus

/**
 * Room-scoped peer info.
 */
data class RoomPeerInfo(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val stageStatus: StageStatus?,
    val customParticipantId: String?,
    val presetId: String?,
    val presetName: String?,
    val displayPictureUrl: String?,
    val waitlisted: Boolean,
    val flags: PeerFlags?,
) {
    data class PeerFlags(val recorderType: String, val hiddenParticipant: Boolean)
}
