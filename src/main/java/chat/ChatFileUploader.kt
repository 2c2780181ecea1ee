package chat

import app.android.PlatformFile

/**
 * Uploads a chat file and returns where it can be downloaded.
 */
interface ChatFileUploader {
    sealed class UploadResult {
        data class Success(val uploadId: String) : UploadResult()
        data class Failure(val message: String) : UploadResult()
    }

    suspend fun uploadFile(file: PlatformFile): UploadResult
    fun updateRoomUuid(uuid: String)
}
