/*
 * Implements polls on top of the socket service. sendPoll and sendVote encode protobuf requests
 * and send them with requestResponse, without using the reply. registerListeners installs a
 * handler for UPDATE_POLL pushes. Each poll that arrives, pushed or loaded through loadPolls, is
 * converted to DytePollMessage and stored with upsertPoll. registerListeners must have run for new
 * polls and votes to show up locally, since the send methods do not change state themselves.
 */
package app.polls

import app.model.PollPermissions
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import chat2.DytePollMessage
import chat2.DytePollOption
import chat2.DytePollVote
import observability.DyteLogger
import polls.GetPollsResponse
import polls.NewPollRequest
import polls.Poll
import polls.UpdatePollResponse
import polls.VotePollRequest

/**
 * Polls over the socket service. A new poll and every vote come back to all peers as an
 * UPDATE_POLL push carrying the whole poll.
 */
class SocketServicePollsController internal constructor(
  permissions: PollPermissions,
  private val socketService: MediaRoomClient,
) : PollsController(permissions) {

  /** Poll request types, under prefix 3 of the socket service codes. */
  enum class PollsSocketEvent(id: Int) {
    NEW_POLL(0),
    GET_POLLS(1),
    VOTE_POLL(2),
    UPDATE_POLL(3);

    /**
     * Each code joins prefix 3 with the constant's own id through packIds, so the codes differ
     * only by that id.
     */
    val code: Int = MediaConstants.INSTANCE.packIds(3, id)
  }

  /**
   * A missing option count falls back to the number of listed votes; for example, count null with
   * two votes gives 2.
   */
  private fun convertPoll(poll: Poll): DytePollMessage =
    DytePollMessage(
      id = poll.poll_id,
      question = poll.question,
      anonymous = poll.anonymous,
      hideVotes = poll.hide_votes,
      createdBy = poll.created_by,
      options = poll.options.map { option ->
        DytePollOption(
          option.text,
          option.votes.map { DytePollVote(it.user_id, it.name) },
          option.count?.toInt() ?: option.votes.size,
        )
      },
      voted = poll.votes,
    )

  override suspend fun sendPoll(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
    val request = NewPollRequest(question = question, options = options, anonymous = anonymous, hideVotes = hideVotes)
    socketService.requestResponse(PollsSocketEvent.NEW_POLL.code, NewPollRequest.ADAPTER.encode(request))
  }

  override suspend fun sendVote(poll: DytePollMessage, option: DytePollOption) {
    // The option's position in poll.options is sent as the index. indexOf compares by equality and
    // gives -1 for an option that is not in this poll.
    val request = VotePollRequest(poll_id = poll.id, index = poll.options.indexOf(option).toLong())
    socketService.requestResponse(PollsSocketEvent.VOTE_POLL.code, VotePollRequest.ADAPTER.encode(request))
  }

  override fun registerListeners() {
    socketService.setNotificationHandler(PollsSocketEvent.UPDATE_POLL.code, object : MessageHandler {
      override fun onMessage(type: Int, args: String?, payload: ByteArray?) {
        try {
          // A null payload or a push without a poll returns quietly. Decode errors are logged and
          // that push is dropped.
          val poll = UpdatePollResponse.ADAPTER.decode(payload ?: return).poll ?: return
          upsertPoll(convertPoll(poll), emit = true)
        } catch (e: Exception) {
          DyteLogger.errorWithException("SocketServicePolls::update_poll::error", e)
        }
      }
    })
  }

  override suspend fun loadPolls() {
    // A null reply ends loading with no event. Loaded polls are upserted with emit false, then a
    // single sendPollUpdates follows, and only when the list is not empty.
    val response = socketService.requestResponse(PollsSocketEvent.GET_POLLS.code, null) ?: return
    for (poll in GetPollsResponse.ADAPTER.decode(response).polls) {
      upsertPoll(convertPoll(poll), false)
    }
    if (polls.isNotEmpty()) {
      emitEvent { it.sendPollUpdates(polls) }
    }
  }
}
