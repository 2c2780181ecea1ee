/*
 * Numbered meeting errors, each pairing a code with a default message. Codes in the 1000s cover
 * auth, setup, joining and socket replies. Codes in the 2000s cover the host actions on peers.
 */
package dyte.core

enum class ErrorCode(val code: Int, val message: String) {
    Unknown_Error(0, "Something went wrong"),
    Invalid_Auth_Token(1001, "Invalid auth token"),
    Meeting_Init_Failed(1002, "Failed to initialise the meeting"),
    Join_Room_Failed(1003, "Failed to join the room"),
    Get_Socket_Response_Is_Null(1004, "Socket response is null"),
    Get_Socket_Response_Timeout(1005, "Socket response timed out"),
    Kick_Peer(2001, "Failed to kick the participant"),
    Kick_All(2002, "Failed to kick all participants"),
    Mute_Audio(2003, "Failed to mute the participant's audio"),
    Mute_Video(2004, "Failed to turn off the participant's video"),
    Mute_All_Audio(2005, "Failed to mute all participants"),
    Mute_All_Video(2006, "Failed to turn off all participants' video"),
    Pin_Peer(2007, "Failed to pin the participant"),
    Unpin_Peer(2008, "Failed to unpin the participant");

    /**
     * Empty; it lets companion extension functions be declared for the enum.
     */
    companion object
}
