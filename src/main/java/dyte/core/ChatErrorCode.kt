/*
 * Lists chat failure codes with default messages; each code is distinct, but the first two share a
 * message, so only the code tells them apart.
 */
package dyte.core

enum class ChatErrorCode(val code: Int, val message: String) {
    Chat_Not_Supported(5000, "Permission denied"),
    Chat_Files_Not_Supported(5001, "Permission denied"),
    Character_Limit_Exceeded(5003, "Character Limit Exceeded"),
    Invalid_Argument(5004, "Argument passed for Chat operation is invalid"),
    Rate_Limit_Breached(5005, "Message rate limit breached"),
    Upload_Failed(5006, "Failed to upload file");

    companion object
}
