package waitlist

/**
 * A user waiting in the waiting room, as the socket service lists it. The user id is the id the
 * host accepts or denies.
 */
data class WaitlistRequest(val peerId: String, val displayName: String, val avatarUrl: String)
