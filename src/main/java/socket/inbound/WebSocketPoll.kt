/*
 * Holds the room node's poll pushes and replies as serializable records. Their fields are private,
 * so readers go through the accessor functions. A WebSocketPoll wraps one PollData, and
 * WebSocketPolls maps poll ids to PollData. Each PollData nests its options, and each option nests
 * its votes.
 */
package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** update-poll push. */
@Serializable
data class WebSocketPoll(private val poll: PollData) : SocketEventPayload() {
    fun poll() = poll
}

/** get-polls reply: the polls by id. */
@Serializable
data class WebSocketPolls(private val polls: Map<String, PollData> = emptyMap()) : SocketEventPayload() {
    fun polls() = polls
}

/** A poll as the room node sends it. */
@Serializable
data class PollData(
    private val id: String,
    private val question: String,
    private val anonymous: Boolean = false,
    private val hideVotes: Boolean = false,
    private val createdBy: String = "",
    private val options: List<PollOptionData> = emptyList(),
) {
    fun id() = id
    fun question() = question
    fun anonymous() = anonymous
    fun hideVotes() = hideVotes
    fun createdBy() = createdBy
    fun options() = options
}

/**
 * One answer of a poll. When the JSON leaves them out, count falls back to 0 and votes to an empty
 * list. Nothing here checks that count matches the size of votes.
 */
@Serializable
data class PollOptionData(private val text: String, private val count: Int = 0, private val votes: List<PollVoteData> = emptyList()) {
    fun text() = text
    fun count() = count
    fun votes() = votes
}

@Serializable
data class PollVoteData(private val id: String, private val name: String = "") {
    fun id() = id
    fun name() = name
}
