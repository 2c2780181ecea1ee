package hive

import app.media.DyteJoinedMeetingParticipant

/**
 * A batch of participant changes of the hive room, queued until flushed.
 */
interface HiveBatch {
    fun add(participant: DyteJoinedMeetingParticipant)
    fun clear()
    fun flush()
    fun flushQueue()
    fun reset()
    fun setAudioEnabled(enabled: Boolean)
}
