package room

/**
 * Where the room node of a meeting is: the link from the session data and the socket URL.
 */
data class SdpGroup(val roomNodeLink: String, val roomNodeUrl: String = roomNodeLink)
