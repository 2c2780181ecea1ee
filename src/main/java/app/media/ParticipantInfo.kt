/*
 * Read-only holder for a participant's user id, optional name and picture, and custom id.
 */
package app.media

class ParticipantInfo(
    val userId: String,
    val name: String?,
    val picture: String?,
    val customParticipantId: String,
) {
    override fun toString(): String {
        return "DyteParticipant(userId=$userId, name=$name, picture=$picture, customParticipantId=$customParticipantId)"
    }
}
