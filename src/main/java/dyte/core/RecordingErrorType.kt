/*
 * Recording failures, each with a code in the 3000s and a default message, apart from ErrorCode's
 * ranges.
 */
package dyte.core

enum class RecordingErrorType(val code: Int, val message: String) {
    Record_Permission_Not_Given(3001, "Permission denied to start or stop the recording"),
    Recording_Start_Exception(3002, "Failed to start the recording"),
    No_Active_Recording_Found(3003, "No active recording found"),
    Recording_Stop_Exception(3004, "Failed to stop the recording");

    companion object
}
