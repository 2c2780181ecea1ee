package app.media

/**
 * Where the local peer stands in the waiting room.
 */
enum class WaitListStatus {
    NONE,
    WAITING,
    ACCEPTED,
    REJECTED
}
