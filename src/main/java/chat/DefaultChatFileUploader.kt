/*
 * Uploads a chat file in two steps. First it asks PresignedUrlApiService for an upload (put) URL
 * and a download (get) URL for the file name and current room UUID. Then it PUTs the file bytes to
 * the upload URL and returns the download URL on HTTP 200. The room UUID may start as null and is
 * replaced through updateRoomUuid, and uploads fail until it is set and non-blank. Validation
 * problems come back as UploadResult.Failure, while exceptions from the HTTP call are not caught
 * here.
 */
package chat

import app.android.PlatformFile
import app.api.PresignedUrlApiService
import chat.ChatFileUploader.UploadResult
import dyte.core.Result
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import observability.DyteLogger

/**
 * [DefaultChatFileUploader] handles file uploads by first acquiring a pre-signed URL and then
 * uploading the file to the network.
 *
 * @property presignedUrlApiService Service used to retrieve the pre-signed URL for file uploads.
 */
class DefaultChatFileUploader internal constructor(
    private var roomUUID: String?,
    private val presignedUrlApiService: PresignedUrlApiService,
) : ChatFileUploader {

    /**
     * The client is created on the first upload and then reused for every later upload by this
     * instance.
     */
    private val httpClient by lazy { buildHttpClient() }

    private fun buildHttpClient(): HttpClient {
        return HttpClient {
            install(ContentNegotiation) {
                // The JSON settings tolerate unknown keys and non-strict syntax in responses, and
                // write default values when encoding.
                json(
                    Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                        encodeDefaults = true
                    },
                )
            }
            install(HttpTimeout) {
                // Each of the socket, request and connect timeouts is 30 seconds.
                socketTimeoutMillis = 30_000
                requestTimeoutMillis = 30_000
                connectTimeoutMillis = 30_000
            }
        }
    }

    override fun updateRoomUuid(uuid: String) {
        this.roomUUID = uuid
    }

    private suspend fun getPresignedUrls(
        fileName: String,
        roomUUID: String,
    ): Result<FilePresignedUrls, String> {
        // A blank UUID is rejected before any network call. A null UUID is handled earlier in
        // uploadFile.
        if (roomUUID.isBlank()) {
            return Result.Failure("roomUUID is blank")
        }

        val metadataResponse = presignedUrlApiService.getPresignedUrl(fileName, roomUUID)

        // Extract URLs from the response.
        val presignedUrl = metadataResponse?.data?.putLocation
        val downloadUrl = metadataResponse?.data?.getLocation

        // Both URLs must be present and non-blank. If either is null or blank, the result is a
        // Failure, even when the other is valid.
        return if (!presignedUrl.isNullOrBlank() && !downloadUrl.isNullOrBlank()) {
            Result.Success(FilePresignedUrls(presignedUrl, downloadUrl))
        } else {
            Result.Failure("invalid presignedUrls")
        }
    }

    override suspend fun uploadFile(file: PlatformFile): UploadResult {
        // The field is copied into a non-null local because a mutable property can't be
        // smart-cast. The rest of the upload uses this snapshot even if updateRoomUuid runs
        // meanwhile.
        val roomUUID = roomUUID ?: return UploadResult.Failure("roomUUID is null")
        when (val metadataResult = getPresignedUrls(fileName = file.name, roomUUID = roomUUID)) {
            is Result.Success -> {
                val (presignedUrl, downloadUrl) = metadataResult.value

                val uploadResponse: HttpResponse = httpClient.put(presignedUrl) {
                    // A Content-Type header is sent only when the file reports a non-blank MIME
                    // type.
                    if (!file.mimeType.isNullOrBlank()) {
                        header(HttpHeaders.ContentType, file.mimeType)
                    }
                    setBody(file.content)
                }
                // Only status 200 exactly counts as success, so a 201 or 204 response returns
                // Failure with that code in the message.
                return if (uploadResponse.status.value == HttpStatusCode.OK.value) {
                    UploadResult.Success(downloadUrl)
                } else {
                    UploadResult.Failure("Failed to upload file, status code: ${uploadResponse.status.value}")
                }
            }

            is Result.Failure -> {
                // The specific reason from getPresignedUrls is discarded, so a blank UUID and
                // invalid URLs produce the same failure text.
                DyteLogger.warn("ChatFileUploader::uploadFile::received invalid presigned urls")
                return UploadResult.Failure("Failed to upload file")
            }
        }
    }

    /**
     * Destructured in declaration order by uploadFile, so the first value is the PUT target and
     * the second is the returned download URL.
     */
    private data class FilePresignedUrls(
        val putLocation: String,
        val getLocation: String,
    )
}
