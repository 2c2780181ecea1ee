/*
 * Keeps a local list of polls and notifies PollListener subscribers of changes, checking
 * PollPermissions before storing, creating or voting. Subclasses supply the transport through
 * sendPoll, sendVote, registerListeners and loadPolls, and start must be called for incoming polls
 * to be registered. Every incoming poll goes through upsertPoll, which appends unknown ids and
 * replaces known ones in place.
 */
package app.polls

import app.model.PollPermissions
import chat2.DytePollMessage
import chat2.DytePollOption
import events.EventEmitter
import listeners.PollListener
import observability.DyteLogger

abstract class PollsController internal constructor(
  private val permissions: PollPermissions,
) : EventEmitter<PollListener>() {
  private val logger = DyteLogger
  open val polls = ArrayList<DytePollMessage>()

  fun upsertPoll(
    newPoll: DytePollMessage,
    emit: Boolean,
  ) {
    // Without view permission, a poll is neither stored nor announced.
    if (!permissions.canView) {
      logger.warn("PollsController::onNewPoll::not permitted to view poll")
      return
    }
    // Polls are matched by id only, so a repeated id updates the existing entry rather than adding
    // a duplicate.
    val existingPoll = polls.find { it.id == newPoll.id }
    if (existingPoll == null) {
      polls.add(newPoll)
      // With emit false the list still changes, and the caller is left to notify listeners, as
      // loadPolls does with one batch update.
      if (!emit) {
        return
      }
      emitEvent { it.sendNewPoll(newPoll) }
      emitEvent { it.sendPollUpdates(polls) }
    } else {
      // Keep the existing poll's details, take the latest options and votes
      val updatedPoll = existingPoll.copy(options = newPoll.options, voted = newPoll.voted)
      // Removing and inserting at the same index keeps the poll's position. For example, updating
      // the second of three polls leaves it second.
      val index = polls.indexOf(existingPoll)
      polls.removeAt(index)
      polls.add(index, updatedPoll)
      if (!emit) {
        return
      }
      emitEvent { it.sendPollUpdates(polls) }
    }
  }

  abstract suspend fun sendPoll(
    question: String,
    options: List<String>,
    anonymous: Boolean,
    hideVotes: Boolean,
  ): kotlin.Unit

  abstract suspend fun sendVote(
    poll: DytePollMessage,
    option: DytePollOption,
  ): kotlin.Unit

  protected abstract fun registerListeners()

  abstract suspend fun loadPolls()

  open fun start() {
    registerListeners()
  }

  open suspend fun createPoll(
    question: String,
    options: List<String>,
    anonymous: Boolean,
    hideVotes: Boolean,
  ) {
    // Checks run in order, and only the first failing one is logged. sendPoll runs only when every
    // check passes, so with fewer than two options blank options are never reported.
    when {
      !permissions.canCreate -> logger.error("PollsController::createPoll::Not permitted")
      question.isBlank() -> logger.error("PollsController::createPoll::Question is blank")
      options.size < 2 -> logger.error("PollsController::createPoll::Number of options are less than 2")
      options.count { it.isBlank() } > 0 ->
        logger.error("PollsController::createPoll::One or more options provided are blank")
      else -> sendPoll(question, options, anonymous, hideVotes)
    }
  }

  open suspend fun vote(
    poll: DytePollMessage,
    option: DytePollOption,
  ) {
    if (!permissions.canVote) {
      logger.error("PollsController::vote::not permitted")
      return
    }
    sendVote(poll, option)
  }
}
