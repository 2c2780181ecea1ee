package chat2

import app.polls.PollsController
import events.EventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.PollListener

class DytePoll(private val pollsController: PollsController) : EventEmitter<PollListener>() {
    /**
     * Parallelism of one on a shared pool, so launched creates and votes run one at a time in call order.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Returns at once; a failure inside the launched call never reaches the caller.
     */
    fun create(question: String, options: List<String>,  anonymous: Boolean, hideVotes: Boolean) {
        scope.launch {
            pollsController.createPoll(question, options, anonymous, hideVotes)
        }
    }

    fun vote(pollMessage: DytePollMessage, pollOption: DytePollOption) {
        scope.launch {
            pollsController.vote(pollMessage, pollOption)
        }
    }

    companion object
}
