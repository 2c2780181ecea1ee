package app.controllers

import hive.ParticipantTransaction

private object CommitAction : Function1<ParticipantTransaction, Unit> {
    override operator fun invoke(it: ParticipantTransaction) {
        // Calls flush on the transaction, and this stateless singleton is shared by every call.
        it.flush()
    }
}
