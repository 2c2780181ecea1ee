package app.controllers

import app.media.DyteJoinedMeetingParticipant

/**
 * Activates every participant of the first list on the hive controller,
 * then deactivates every participant of the second list.
 */
internal suspend fun ParticipantController.processNewPageCoroutine(
    participantsAhead: List<DyteJoinedMeetingParticipant>,
    participantsBehind: List<DyteJoinedMeetingParticipant>,
) {
    for (entry in participantsAhead) {
        val participant = entry
        // The cast runs once per entry, so a controller that isn't a HiveController throws
        // ClassCastException only if either list is non-empty.
        val hive0 = hiveController as HiveController
        hive0.activatePeer(peerId = participant.id)
    }
    for (entry in participantsBehind) {
        val participant = entry
        val hive1 = hiveController as HiveController
        hive1.deactivatePeer(peerId = participant.id)
    }
}
