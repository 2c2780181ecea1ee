package permissions

/**
 * The self peer's right to remove other peers from the meeting, read from its current preset at
 * every check.
 */
class SelfHostPermissions(private val kickParticipant: () -> Boolean) {
    fun canKickPeers(): Boolean = kickParticipant()
    fun canKickAll(): Boolean = kickParticipant()
}
