/*
 * Requests a presigned upload URL by POSTing the room id and filename as JSON to a meetings
 * endpoint built from baseUrl by ServerSetting.http, and decodes the reply into a
 * PresignedUrlResponse.
 */
package app.api

import io.evbenor.core.network.models.PresignedUrlResponse
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class PresignedUrlApiService(private val baseUrl: String) : HttpClientHolder() {

    /**
     * Fetches a presigned URL to upload a file to.
     */
    suspend fun getPresignedUrl(
        filename: String,
        roomUuid: String
    ): PresignedUrlResponse? = try {
        client.request {
            url("${ServerSetting.http(baseUrl)}/v1/meetings/genPreSignedUploadUrl")
            contentType(ContentType.Application.Json)
            setBody(PresignedUrlRequest2(roomUuid, filename))
            method = HttpMethod.Post
        }.body<PresignedUrlResponse?>()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other failure, such as a network or decoding error, yields null, so callers cannot
        // tell a failure from a null body.
        null
    }

    @kotlinx.serialization.Serializable
    @kotlinx.serialization.SerialName("io.evbenor.core.network.PresignedUrlApiService.PresignedUrlRequest2")
    private data class PresignedUrlRequest2(
        @kotlinx.serialization.SerialName("roomUUID") val roomUuid: String,
        val filename: String?,
    )
}
