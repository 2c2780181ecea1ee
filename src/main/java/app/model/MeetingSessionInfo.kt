/*
 * Immutable value holding a meeting's title, room node link and useHive flag, with equality,
 * hashing and text covering all three fields.
 */
package app.model

internal class MeetingSessionInfo(
    val title: String, val roomNodeLink: String, val useHive: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingSessionInfo) return false

        if (title != other.title) return false
        if (roomNodeLink != other.roomNodeLink) return false
        if (useHive != other.useHive) return false

        return true
    }

    /**
     * Folds the same three fields that equals compares with the multiplier 31, so equal objects
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + roomNodeLink.hashCode()
        result = 31 * result + useHive.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetingSessionInfo(title=$title, roomNodeLink=$roomNodeLink, useHive=$useHive)"
    }
}
