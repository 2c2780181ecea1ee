package waitlist

/**
 * A user waiting in the waiting room, as the socket service lists it. Its user id stands as its
 * peer id: the host accepts or denies that id.
 */
data class Participant(val peerId: String, val displayName: String, val avatarUrl: String)
