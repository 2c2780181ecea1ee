/*
 * Passes the controller's chatChannels, read at invocation time, to setChatChannels on the
 * received transaction.
 */
package app.controllers

import hive.ParticipantTransaction

internal class SetOwnerAction(
    private val controller: ParticipantController,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.setChatChannels(controller.chatChannels)
    }
}
