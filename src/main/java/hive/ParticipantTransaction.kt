package hive

import app.media.DyteJoinedMeetingParticipant

/**
 * A transaction on the participant store: changes take effect when committed.
 */
interface ParticipantTransaction {
    fun put(participant: DyteJoinedMeetingParticipant)
    fun save(participant: DyteJoinedMeetingParticipant)
    fun update(participant: DyteJoinedMeetingParticipant)
    fun replace(participant: DyteJoinedMeetingParticipant)
    fun remove(participant: DyteJoinedMeetingParticipant)
    fun delete(participant: DyteJoinedMeetingParticipant)
    fun setOwner(participant: DyteJoinedMeetingParticipant)
    fun commit()
}
