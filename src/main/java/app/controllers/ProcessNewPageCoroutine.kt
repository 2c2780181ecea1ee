package app.controllers

import media.JoinedMeetingParticipant

/**
 * Activates every participant of the first list on the hive controller,
 * then deactivates every participant of the second list.
 */
internal suspend fun ParticipantController.processNewPageCoroutine(
    participantsAhead: List<JoinedMeetingParticipant>,
    participantsBehind: List<JoinedMeetingParticipant>,
) {
    for (entry in participantsAhead) {
        val participant = entry
        // The cast runs once per entry, so a controller that isn't a HiveController throws
        // ClassCastException only if either list is non-empty.
        val hive0 = controller as HiveController
        hive0.activatePeer(token = participant.getParticipantId())
    }
    for (entry in participantsBehind) {
        val participant = entry
        val hive1 = controller as HiveController
        hive1.deactivatePeer(token = participant.getParticipantId())
    }
}
