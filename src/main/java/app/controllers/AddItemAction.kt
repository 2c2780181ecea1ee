/*
 * Adds the participant given at construction to whatever HiveBatch this action is invoked with.
 */
package app.controllers

import hive.HiveBatch
import app.media.DyteJoinedMeetingParticipant

internal class AddItemAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<HiveBatch, Unit> {

    override operator fun invoke(it: HiveBatch) {
        it.add(participant)
    }
}
