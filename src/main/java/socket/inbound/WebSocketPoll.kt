package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** update-poll push. */
@Serializable
data class WebSocketPoll(val poll: PollData) : SocketEventPayload()

/** get-polls reply: the polls by id. */
@Serializable
data class WebSocketPolls(val polls: Map<String, PollData> = emptyMap()) : SocketEventPayload()

typealias WebSocketPollModel = WebSocketPoll
typealias WebSocketPollsModel = WebSocketPolls

/** A poll as the room node sends it. */
@Serializable
data class PollData(
    val id: String,
    val question: String,
    val anonymous: Boolean = false,
    val hideVotes: Boolean = false,
    val createdBy: String = "",
    val options: List<PollOptionData> = emptyList(),
)

@Serializable
data class PollOptionData(val text: String, val count: Int = 0, val votes: List<PollVoteData> = emptyList())

@Serializable
data class PollVoteData(val id: String, val name: String = "")
