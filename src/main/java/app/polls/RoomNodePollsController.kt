/*
 * Implements the polls controller over a room-node socket. Outgoing polls and votes are sent as
 * JSON messages. Incoming single-poll events, all-polls events and the GET_POLLS response are
 * converted to DytePollMessage and fed through upsertPoll. Conversion also flattens every option's
 * voters into one voted list of voter ids for the whole poll.
 */
package app.polls

import app.model.PollPermissions
import chat2.DytePollMessage
import chat2.DytePollOption
import chat2.DytePollVote
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import observability.DyteLogger
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.RoomNodeSocket
import socket.inbound.PollData
import socket.inbound.WebSocketPoll
import socket.inbound.WebSocketPolls

class RoomNodePollsController internal constructor(
  permissions: PollPermissions,
  private val socket: RoomNodeSocket,
) : PollsController(permissions) {
  /**
   * Each option is built around its own votes list, which is filled afterwards while every voter
   * id is also collected into allVotes. For example, options with two voters and one voter give a
   * voted list of three ids, in option order.
   */
  private fun convertPoll(it: PollData): DytePollMessage {
    val options = ArrayList<DytePollOption>()
    val allVotes = ArrayList<String>()
    for (option in it.options()) {
      val votes = ArrayList<DytePollVote>()
      val id = DytePollOption(option.text(), votes, option.count())
      for (vote in option.votes()) {
        votes.add(DytePollVote(vote.id(), vote.name()))
        allVotes.add(vote.id())
      }
      options.add(id)
    }
    return DytePollMessage(
      id = it.id(),
      question = it.question(),
      anonymous = it.anonymous(),
      hideVotes = it.hideVotes(),
      createdBy = it.createdBy(),
      options = options,
      voted = allVotes.toList(),
    )
  }
  /**
   * Like the base start, this only registers the socket listeners.
   */
  override fun start() {
    registerListeners()
  }

  override suspend fun sendPoll(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
    DyteLogger.debug("AcmePolls::sendPoll::")
    // Options go out as a JSON array of strings in the order given.
    socket.sendMessageAsync(
      ApiMethod.NEW_POLL,
      JsonObject(
        hashMapOf(
          "question" to JsonPrimitive(question),
          "options" to JsonArray(options.map {
            JsonPrimitive(it)
          }),
          "anonymous" to JsonPrimitive(anonymous),
          "hideVotes" to JsonPrimitive(hideVotes),
        ),
      ),
    )
  }

  override suspend fun sendVote(
    poll: DytePollMessage,
    option: DytePollOption,
  ) {
    DyteLogger.debug("AcmePolls::sendVote::")
    // The vote is identified by the option's position in poll.options, found by equality. If the
    // option is not in that list, indexOf yields -1 and that value is sent.
    socket.sendMessageAsync(
      ApiMethod.VOTE_POLL,
      JsonObject(
        hashMapOf(
          "index" to JsonPrimitive(poll.options.indexOf(option)),
          "pollId" to JsonPrimitive(poll.id),
        ),
      ),
    )
  }

  override fun registerListeners() {
    DyteLogger.debug("AcmePolls::using room-node polls::")
    // Each single-poll event is upserted and announced right away, as a new poll or as an update.
    socket.listen(WebSocketEvent.WEB_SOCKET_ON_POLL) { event ->
      DyteLogger.debug("AcmePolls::new poll::")
      upsertPoll(
        newPoll = convertPoll((event.payload() as WebSocketPoll).poll()),
        emit = true,
      )
    }
    // Every poll in this event is upserted with emit true, so listeners can receive one update per
    // poll rather than a single update for the batch.
    socket.listen(WebSocketEvent.WEB_SOCKET_ON_POLLS) { event ->
      DyteLogger.debug("AcmePolls::new polls::")
      (event.payload() as WebSocketPolls).polls().values.let { data ->
        data.forEach {
          upsertPoll(
            newPoll = convertPoll(it),
            emit = true,
          )
        }
      }
    }
  }

  override suspend fun loadPolls() {
    DyteLogger.info("AcmePolls::loadPolls::")
    // Suspends until the socket returns a reply parsed as WebSocketPolls. No payload is sent with
    // the request.
    val response = socket.sendMessageParsed<WebSocketPolls>(
      ApiMethod.GET_POLLS,
      null,
    )
    // Loaded polls are upserted silently, then listeners get one update only if the list is
    // non-empty. With no polls, nothing is emitted.
    for (poll in response.polls().values) {
      upsertPoll(convertPoll(poll), false)
    }
    if (polls.isNotEmpty()) {
      emitEvent { it.sendPollUpdates(polls) }
    }
  }
}
