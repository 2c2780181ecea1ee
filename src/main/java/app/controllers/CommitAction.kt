package app.controllers

import hive.ParticipantTransaction

private object CommitAction : Function1<ParticipantTransaction, Unit> {
    override operator fun invoke(it: ParticipantTransaction) {
        // Commits the transaction; this stateless singleton is shared by every call.
        it.commit()
    }
}
