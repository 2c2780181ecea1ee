package chat

import app.android.PlatformFile

/**
 * Uploads a chat file and returns where it can be downloaded. The chat's id names the room the
 * upload belongs to; upload and setChatUuid are the names the chat controllers call.
 */
interface ChatFileUploader {
    sealed class UploadResult {
        data class Success(val uploadId: String) : UploadResult()
        data class Failure(val message: String) : UploadResult()
    }

    suspend fun uploadFile(file: PlatformFile): UploadResult
    fun updateRoomUuid(uuid: String)

}
