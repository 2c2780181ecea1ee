package waitlist

/**
 * What the socket service tells a host about the waiting room: the full list of waiting users, or
 * a peer that has joined the meeting and so waits no more.
 */
sealed class HostEvent {
    data class Requests(val participants: List<Participant>) : HostEvent()
    data class ParticipantJoined(val peerId: String) : HostEvent()
}
