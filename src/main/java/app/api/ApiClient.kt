/*
 * Wraps one Ktor HTTP client that talks to the meeting backend for a single peer in a single room.
 * It covers participant details, room-node lookup, plugins, recordings, live streams, ICE servers
 * and log upload. The constructor values are fixed per instance and reach every call, either
 * through the default headers (bearer token, peerId) or through paths and bodies (roomName,
 * meetingId, orgId). useV2Api picks one of two endpoint families for participant info, room-node
 * data and recordings, and each branch decodes its own wrapper type because the two families
 * return differently shaped JSON. getRoomNodeData first calls getIpDetails, which may chain into
 * getLegacyLocation, and forwards the result as location data.
 */
package app.api

import io.evbenor.core.network.models.ActiveLiveStreamResponse
import io.evbenor.core.network.models.GraphQlRequest
import io.evbenor.core.network.models.GraphQlRequestVariables
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MeetingSessionDataResponseV1
import io.evbenor.core.network.models.MeetingSessionDataWrapper
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginAuthorizationModel
import io.evbenor.core.network.models.RecordingResponseWrapper
import io.evbenor.core.network.models.RecordingResponseWrapperV2
import io.evbenor.core.network.models.StartLiveStreamResponse
import io.evbenor.core.network.models.StartRecordingModel
import io.evbenor.core.network.models.StopLiveStreamResponse
import io.evbenor.core.network.models.StopRecordingModel
import io.evbenor.core.network.models.StopRecordingModelV2
import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetRequestModel
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import app.config.BuildInfo
import app.model.MeetingSessionInfo
import app.model.ParticipantInfo
import app.model.RecordingInfo
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import observability.LogsPayload

/**
 * Every request reuses the identity passed here, so a different token, peer or room needs a new
 * instance.
 */
internal class ApiClient(
    baseDomain: String,
    private val authToken: String,
    private val peerId: String,
    private val roomName: String,
    private val meetingId: String,
    private val orgId: String,
    private val useV2Api: Boolean
): ApiClient2 {
    /**
     * The host is "api." followed by baseDomain; every relative endpoint in this class is appended
     * to this value.
     */
    override val baseUrl = ServerSetting.http("https://api.${baseDomain}")

    /**
     * Built once per instance and shared by every request method, so all of them get the same
     * JSON, timeout, logging and header setup.
     */
    val httpClient =
        HttpClient {
            install(ContentNegotiation) {
                json(Json {
                    // Lets the response models declare only the fields they read and lets
                    // non-strict JSON decode; encodeDefaults makes request bodies include
                    // properties left at their default values.
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                })
            }

            install(HttpTimeout) {
                // The connect, socket and whole-request timeouts are all 30 seconds, so a stalled
                // call ends with a timeout exception instead of suspending indefinitely.
                socketTimeoutMillis = 30_000L
                requestTimeoutMillis = 30_000L
                connectTimeoutMillis = 30_000L
            }

            if (BuildInfo.isDebug()) {
                install(Logging) {
                    level = LogLevel.ALL
                    logger = Logger.SIMPLE
                    // The Authorization header is masked in logged output. Logging is only
                    // installed in debug builds.
                    sanitizeHeader { name -> name == HttpHeaders.Authorization }
                }
            }

            // These headers are attached to every request this client sends, including sendLogs
            // and both location lookups, which target hosts other than baseUrl.
            defaultRequest {
                header(HttpHeaders.Authorization, "Bearer $authToken")
                header("dyte-tracing-id", peerId)
                header("X-Dyte-Mobile-Core-Version", BuildInfo.getSdkVersion())
                contentType(ContentType.Application.Json)
            }
        }

    private val json = Json {
        encodeDefaults = true
    }


    /**
     * The response status is never read here, so a rejected upload returns normally and only
     * transport errors or timeouts throw.
     */
    override suspend fun sendLogs(logs: LogsPayload?) {
        httpClient.post(ServerSetting.http("https://api-silos.vendor.example") + "/otel/logs") {
            contentType(ContentType.Application.Json)
            setBody(logs)
        }
    }

    /**
     * The body names the room and peer being authorized; a reply that does not match
     * PluginAuthResponse throws from body().
     */
    override suspend fun authorizePlugin(pluginId: String): PluginAuthResponse {
        val response = httpClient.post("$baseUrl/v2/plugins/authorize/$pluginId") {
            contentType(ContentType.Application.Json)
            setBody(PluginAuthorizationModel(roomName, peerId))
        }

        val pluginData: PluginAuthResponse = response.body()

        return pluginData
    }

    /**
     * In v2 the success flag inside the body decides the outcome, while in v1 the HTTP status
     * does; both wrap decode failures in RuntimeException.
     */
    override suspend fun getParticipantInfo(): ParticipantInfo{

        if (useV2Api) {
            val response = httpClient.get ("$baseUrl/v2/internals/participant-details")
            val participantData: UserDataWrapper
            try {
                participantData = response.body<UserDataWrapper>()
            }
            catch (e: Exception) {
                throw RuntimeException("Malformed participant info response", e)
            }
            if (participantData.success) {
                return ParticipantInfo.fromUserData(participantData)

            }
            val error = participantData.error
            // error() throws IllegalStateException when the server reports failure without an
            // error object; otherwise its code and message become an HttpException.
            if (error == null) {
                error("Something went wrong")
            }
            throw HttpException(error.code, error.message)
        }
        else {
            // The v1 endpoint also takes the token as a query parameter, on top of the
            // Authorization header.
            val response = this.httpClient.get("$baseUrl/auth/basicUserDetails?authToken=$authToken")

            if (response.status == HttpStatusCode.OK) {
                val data: UserDataWrapperV1
                try {
                    data = response.body<UserDataWrapperV1>()
                }
                catch (e: Exception) {
                    throw RuntimeException("Malformed participant info response", e)
                }
                // v1 needs a second request for the preset before a ParticipantInfo can be built,
                // so a v1 success costs two round trips.
                val presetData = getUserPreset()
                return ParticipantInfo.fromV1Data(data, presetData)
            }

            // On a non-OK status the top-level "message" field becomes the error text, but a body
            // that is not a JSON object raises RuntimeException instead of HttpException.
            var errorMessage = "Something went wrong!"
            val responseBody: JsonObject
            try {
                responseBody = response.body<JsonObject>()

                errorMessage = ((responseBody["message"] as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!")
            }
            catch (e: Exception) {
                throw RuntimeException("Malformed participant info response", e)
            }
            throw HttpException(response.status.value,errorMessage)
        }
    }

    override suspend fun getRoomNodeData(): MeetingSessionInfo {
        // The location lookup runs before either branch. When it gives null, the location object
        // stays empty; otherwise it holds a single "ip_information" entry.
        val geoPayload = getIpDetails(peerId)
        val location = buildJsonObject {
            geoPayload?.let { location ->
                put("ip_information", HttpClientHolder.jsonFormat.encodeToJsonElement(location))
            }
        }

        if (!useV2Api) {
            // The legacy family queries a GraphQL endpoint. ${'$'} puts a literal dollar sign into
            // the raw string so the GraphQL variable names are not read as Kotlin templates.
            val graphQlReq = GraphQlRequest(
                query = """
      query Session(${'$'}roomName: String!, ${'$'}password: String, ${'$'}ipInformation: String) {
        session(roomName: ${'$'}roomName, password: ${'$'}password) {
          title,
          roomNodeLink(ipInformation: ${'$'}ipInformation),
          useHiveMedia,
          roomName,
          password
        }
      }
    """,
                variables = GraphQlRequestVariables(
                    roomName,
                    "",
                    HttpClientHolder.jsonFormat.encodeToString(
                        IpDetailsResponsePayload.serializer(),
                        geoPayload ?: IpDetailsResponsePayload()
                    )
                )
            )
            val response = httpClient.post("$baseUrl/graphql") {
                setBody(graphQlReq)
                contentType(ContentType.Application.Json)
            }

            // Any status other than 200 fails here with a generic message before the body is
            // inspected.
            if (response.status != HttpStatusCode.OK) {
                throw HttpException(response.status.value, "Something went wrong!")
            }


            val status: JsonObject
            try {
                status = response.body<JsonObject>()
            }
            catch (e: Exception) {
                throw IllegalStateException("Malformed room-node data response", e)
            }
            // GraphQL errors can come back with a 200 status, so the "errors" array is checked and
            // only its first entry is used.
            val errors = status["errors"] as? JsonArray

            if (errors?.isNotEmpty() == true) {
                val firstError = errors[0] as? JsonObject
                val message = (firstError?.get("message") as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!"

                // A "No open session" message maps to HttpException 403; any other message throws
                // IllegalStateException through error().
                if (message.contains("No open session"))  {
                    throw HttpException(403, message)
                }
                else {
                    error("Something went wrong!")
                }
            }
            // The response is decoded a second time, into the typed model, only after the error
            // check has passed.
            val roomNodeResponse: MeetingSessionDataResponseV1 = response.body()
            val sessionInfo = roomNodeResponse.data.session

            // A missing title becomes "", a missing useHive becomes false, and a missing room node
            // link throws, since nothing useful can be built without it.
            val title = sessionInfo.title ?: ""
            val roomNodeLink = sessionInfo.roomNodeLink ?: throw Exception("Room node link must be non-null")
            val useHive = sessionInfo.useHive ?: false
            val roomNode = MeetingSessionInfo(title, roomNodeLink, useHive)
            return roomNode
        }
        else {
            // The v2 family receives the location object as the request body instead of as a
            // GraphQL variable.
            val response = httpClient.post("$baseUrl/v2/internals/rooms") {
                setBody(location)
                contentType(ContentType.Application.Json)
            }
            if (response.status == HttpStatusCode.OK) {
                    val meetingData: MeetingSessionDataWrapper
                
                try {
                    meetingData = response.body<MeetingSessionDataWrapper>()

                }
                catch (e: Exception) {
                    throw IllegalStateException("Malformed room-node data response", e)
                }

                val title = meetingData.data.title ?: ""
                val roomNodeLink = meetingData.data.roomNodeLink ?: throw Exception("Room node link must be non-null")
                val useHive = meetingData.data.useHive ?: false
                return MeetingSessionInfo(title, roomNodeLink, useHive)
            }
            // On failure the text comes from the nested error.message field; if the body is not a
            // JSON object, IllegalStateException replaces HttpException.
            val responseBody: JsonObject
            val errorMessage: String
            try {
                responseBody = response.body<JsonObject>()
                val error = responseBody["error"] as? JsonObject
                errorMessage =
                    (error?.get("message") as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!"
            }
            catch (e: Exception) {
                throw IllegalStateException("Malformed room-node data response", e)
            }

            throw HttpException(response.status.value, errorMessage)
        }
    }

    /**
     * The decoded response is not used, but decoding still throws when the body does not match
     * StartLiveStreamResponse.
     */
    override suspend fun startLiveStream() {
        val response = this.httpClient.post ("$baseUrl/v2/meetings/$meetingId/livestreams")
        val startLiveStreamResponse: StartLiveStreamResponse = response.body()
    }

    /**
     * The response is decoded straight into MultiplePluginResponse with no status check, so an
     * error body that does not fit the model throws from body().
     */
    override suspend fun getPlugins(): MultiplePluginResponse {
        val response = httpClient.get("$baseUrl/v2/plugins/user") {
            contentType(ContentType.Application.Json)
        }
        return response.body()
    }

    // Falls back to the legacy location service when the primary lookup fails or gives no usable location.
    override suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload? {
        // A transport failure, such as a timeout or a DNS error, sends the lookup to the legacy
        // service.
        val response = try {
            httpClient.get(ServerSetting.http("https://location.vendor.example", "/location"))
        } catch (t: Exception) {
            return getLegacyLocation()
        }
        // Any status outside 200..299 also goes to the legacy service.
        if (response.status.value !in 200..299) {
            return getLegacyLocation()
        }
        // A 2xx body that fails to decode returns null at once, without trying the legacy service.
        val payload = try {
            HttpClientHolder.jsonFormat.decodeFromString<IpDetailsResponsePayload>(response.bodyAsText())
        }
        catch (t: Exception) {
            return null
        }
        // A location string longer than 5 characters counts as usable. For example, "IN" (length
        // 2) falls through to the legacy lookup, while a 6-character value is returned directly.
        if (payload.location.length > 5) {
            return payload
        }
        return getLegacyLocation()
    }

    /**
     * Every failure here gives null: a thrown request, a status other than 200, or a body that
     * does not decode. peerId in the query is the class property, not the parameter of
     * getIpDetails.
     */
    private suspend fun getLegacyLocation(): IpDetailsResponsePayload? {
        val response = try {
            httpClient.post(ServerSetting.http("https://location-legacy.vendor.example", "/location-legacy") + "/?token=YOUR_LOCATION_TOKEN&peerId=${peerId}")
        } catch (t: Exception) {
            return null
        }
        // Only exactly 200 is accepted here, unlike the 2xx range used by the primary lookup.
        if (response.status.value != 200) {
            return null
        }
        return try {
            val body = response.bodyAsText()
            HttpClientHolder.jsonFormat.decodeFromString<IpDetailsResponsePayload>(body)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The URL is read from data.url of the active-livestream response, and a body that does not
     * match throws from body().
     */
    override suspend fun getLiveStreamUrl(): String {
        val response = this.httpClient.get ("$baseUrl/v2/meetings/$meetingId/active-livestream")
        val activeLiveStreamResponse: ActiveLiveStreamResponse = response.body()
        return activeLiveStreamResponse.data.url
    }

    /**
     * The two families nest the recording id differently: v2 has it at data.id, v1 at
     * data.recording.id. The returned id belongs to the family that produced it.
     */
    suspend fun getActiveRecording(): RecordingInfo {
        if (useV2Api) {
            val recordingData = httpClient.get("$baseUrl/v2/recordings/active-recording/$meetingId") {
                contentType(ContentType.Application.Json)
            }
            val recordingResponse: RecordingResponseWrapperV2 = recordingData.body()
            return RecordingInfo(recordingResponse.data.id)
        }
        else {
            val recordingData =
                httpClient.get("$baseUrl/v1/organizations/$orgId/rooms/$roomName/active-recording/") {
                    contentType(ContentType.Application.Json)
                }
            val recordingResponse: RecordingResponseWrapper = recordingData.body()
            return RecordingInfo(recordingResponse.data.recording.id)
        }
    }

    /**
     * In the shown code this is called only from the v1 branch of getParticipantInfo. The body
     * repeats the auth token and adds a fixed client type and version string.
     */
    suspend fun getUserPreset(): UserPresetDataWrapper {
        val presetData = httpClient.post("$baseUrl/v1/userpreset") {
            setBody(
                UserPresetRequestModel(
                    authToken,
                    "CLIENT_APP",
                    roomName,
                    "0.5.0",
                )
            )
            contentType(ContentType.Application.Json)
        }
        return presetData.body()
    }

    /**
     * v2 identifies the meeting by meetingId in the body, while v1 identifies it by orgId and
     * roomName in the path and sends no body.
     */
    suspend fun startRecording(): RecordingInfo {
        if (useV2Api) {
            val recordingData = httpClient.post("$baseUrl/v2/recordings") {
                setBody(
                    StartRecordingModel(
                        this@ApiClient.meetingId
                    )
                )
                contentType(ContentType.Application.Json)
            }
            val recordingResponse: RecordingResponseWrapperV2 = recordingData.body()
            return RecordingInfo(recordingResponse.data.id)
        }
        else {
            val recordingData =
                httpClient.post("$baseUrl/v1/organizations/$orgId/rooms/$roomName/recording") {
                    contentType(ContentType.Application.Json)
                }
            val recordingResponse: RecordingResponseWrapper = recordingData.body()
            return RecordingInfo(recordingResponse.data.recording.id)
        }
    }


    /**
     * recording.id must come from startRecording or getActiveRecording in the same API family,
     * because the v1 and v2 ids are used on different paths. A stop the server refuses throws.
     */
    suspend fun stopRecording(recording: RecordingInfo) {
        if (useV2Api) {
            httpClient.put("$baseUrl/v2/recordings/${recording.id}") {
                // The two stop requests are the only ones in this class that set expectSuccess, so
                // other calls hand error bodies to decoding instead.
                expectSuccess = true
                contentType(ContentType.Application.Json)
                setBody(StopRecordingModelV2("stop"))
            }
        }
        else {
            httpClient.put("$baseUrl/v1/organizations/$orgId/rooms/$roomName/recordings/${recording.id}") {
                expectSuccess = true
                setBody(StopRecordingModel("stop"))
                contentType(ContentType.Application.Json)
            }
        }
    }

    /**
     * The ICE server list is decoded straight into IceServersWrapper without a status check.
     */
    override suspend fun getICEServers(): IceServersWrapper {
        val response = this.httpClient.get ("$baseUrl/iceservers")
        return response.body<IceServersWrapper>()
    }

    /**
     * As in startLiveStream, the decoded result is discarded and only a body mismatch or transport
     * error throws.
     */
    override suspend fun stopLiveStream() {
        val response = this.httpClient.post ("$baseUrl/v2/meetings/$meetingId/active-livestream/stop")
        val stopLiveStreamResponse: StopLiveStreamResponse = response.body()
    }

    companion object
}
