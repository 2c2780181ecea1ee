/*
 * Copies the isAudioEnabled flag of the participant given at construction into the received
 * HiveBatch through setAudioEnabled, when invoked.
 */
package app.controllers

import chat2.MeetingParticipant
import hive.HiveBatch

private class SetDataAction : Function1<HiveBatch, Unit> {
    private val participant: MeetingParticipant

    constructor(participant: MeetingParticipant) {
        this.participant = participant
    }

    override operator fun invoke(it: HiveBatch) {
        it.setAudioEnabled(participant.isAudioEnabled)
    }
}
