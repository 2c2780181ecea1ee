/*
 * Manages one socket.io connection to a room node. `init` or `connectToRoom` builds the client
 * from meta data and wires its lifecycle and server-message handlers. `connect` then opens it, and
 * the send methods wrap an API method name and payload into a JSON object emitted on the
 * send-message event. Connection changes and parsed server messages flow into a
 * `SocketEventManager`, whose listeners are registered through `serviceScope`. Server messages are
 * handled one at a time and are dropped once a kicked event arrives. Because `socket` is
 * `lateinit`, `init` or `connectToRoom` must run before any send or `connect`.
 */
package socket

import app.api.ServerSetting
import app.controllers.CoreEvent
import app.controllers.MeetingComponents
import java.net.URLEncoder
import app.middleware.MediaController
import dyte.core.BaseService
import dyte.core.MeetingError
import dyte.core.ErrorCode
import dyte.core.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import observability.DyteLogger
import room.SdpGroup
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.events.SocketEventType
import socket.inbound.WebSocketConsumerControl
import socket.inbound.ConsumerModel
import socketio.LogHandler
import socketio.Logger2
import socketutil.SocketMessageSerializer

class RoomNodeSocketService(
    internal val controllerContainer: MeetingComponents
) : BaseService(), RoomNodeSocket {
    /**
     * Replaced on every `createSocket` call; only `disconnect` checks whether it has been
     * initialized, so every other method throws if it is used before `init` or `connectToRoom`.
     */
    private lateinit var socket: SocketClient
    private lateinit var roomNodeUrl: String
    /**
     * Set only by `markKicked` and never reset here; once true, the server-message handler drops
     * every later message before it is parsed.
     */
    private var kicked = false
    /**
     * Set by the manager's reconnect handler and cleared by the next connect handler, which uses
     * it to log a reconnection instead of a first connection.
     */
    private var reconnecting = false
    /**
     * A dispatcher limited to one task at a time makes inbound server messages parse and dispatch
     * one at a time, in the order they are launched.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    private val eventBus = SocketEventManager()

    override suspend fun sendMessage(
        apiMethod: ApiMethod,
        payload: JsonElement?
    ): String =
        withContext(serviceScope.coroutineContext) {
            // Shadows the parameter; for example, a method named `m` with payload `{"a":1}`
            // becomes `{"type":"m","payload":{"a":1}}`.
            val payload = createPayload(apiMethod, payload).toString()
            // The client returns the string "NO ACK" when no acknowledgement arrives in time, so
            // that string is turned into a timeout exception, and a null reply into another
            // exception.
            return@withContext socket.request(SocketEventType.SEND_MESSAGE.eventName(), payload)
                ?.also { if (it == "NO ACK") throw Exception("Room node response for ${apiMethod.methodName} timed out") }
                ?: throw Exception("Room node response for ${apiMethod.methodName} is null")
        }

    /**
     * Same request as `sendMessage`, but a null or "NO ACK" reply becomes a `Result.Failure` with
     * a distinct error code instead of an exception.
     */
    override suspend fun sendRequest(apiMethod: ApiMethod, payload: JsonElement?): Result<String, MeetingError> {
        return withContext(serviceScope.coroutineContext) {
            val payload = createPayload(apiMethod, payload).toString()
            val response = socket.request(SocketEventType.SEND_MESSAGE.eventName(), payload)
            when {
                response == null -> {
                    Result.Failure(MeetingError(
                        ErrorCode.Get_Socket_Response_Is_Null,
                        "Expected response from server is Null"
                    ))
                }
                response == "NO ACK" -> {
                    Result.Failure(MeetingError(
                        ErrorCode.Get_Socket_Response_Timeout,
                        "Server is not responding in within given time limit"
                    ))
                }
                else -> Result.Success(response)
            }
        }
    }

    override suspend fun sendMessageSyncGeneric(
        payload: JsonObject
    ): String =
        withContext(serviceScope.coroutineContext) {
            // Sends the object as given, without the type/payload wrapping; only a null reply
            // throws, and any other string is returned unchanged.
            return@withContext socket.request(SocketEventType.SEND_MESSAGE.eventName(), payload.toString())
                ?: throw Exception("Room node response is null")
        }

    override fun addMessageEventListener(
        event: WebSocketEvent,
        listener: SocketEventListener
    ) {
        // Registration is launched, not awaited, so the listener may not be in place yet when this
        // returns.
        serviceScope.launch {
            eventBus.addMessageEventListener(event, listener)
        }
    }

    override suspend fun <T> sendMessageParsed(
        apiMethod: ApiMethod,
        payload: JsonElement?
    ) : T{
        val response = sendMessage(apiMethod, payload)
        // The cast to `T` is unchecked, so a payload of another type fails only where the caller
        // uses the value.
        return controllerContainer.socketIoMessageParser.parse(response).payload as T
    }

    /**
     * Needs `roomNodeUrl`, which only `init` sets; called earlier, it throws on the uninitialized
     * property.
     */
    override fun connectToRoom(peerId: String) {
        val url = buildUrl(
            roomNodeUrl,
            peerId,
            controllerContainer.metaController.getRoomName(),
            controllerContainer.metaController.getAuthToken()
        )

        val query = hashMapOf<String, String>()
        query["roomURL"] = controllerContainer.metaController.getRoomName()
        query["peerId"] = peerId
        query["authToken"] = controllerContainer.metaController.getAuthToken()
        // Unlike in the URL, the room name in this map is not URL-encoded, and the map adds an
        // `EIO` entry that the URL lacks.
        query["version"] = "0.5.0"
        query["EIO"] = "4"

        socket = createSocket(url, query)
    }

    /**
     * Keys are omitted for null inputs, so with both arguments null the result is `{}`.
     */
    private fun createPayload(apiMethod: ApiMethod?, payload: JsonElement?): JsonObject {
        val jsonMap: MutableMap<String, JsonElement> = mutableMapOf()
        apiMethod?.methodName?.let {
            jsonMap["type"] = JsonPrimitive(it)
        }
        payload?.let { jsonMap["payload"] = it }

        return JsonObject(jsonMap)
    }

    private fun createSocket(
        url: String,
        queryParams: Map<String, String>
    ): SocketClient {
        // Assigns the field as well as returning it; callers assign the same value again.
        socket = SocketClient(url, SocketOptions(queryParams))
        val socketIoClient = socket.socket

        // Every connect, first or after a reconnect, is reported to the bus as `Connected`.
        socketIoClient.on("connect") {
            if (reconnecting) {
                DyteLogger.info("SocketController | Socket Reconnected")
                reconnecting = false
            } else {
                DyteLogger.info("SocketController | Socket Connected")
            }
            eventBus.submitConnectionEvent(ConnectionEvent.Connected)
        }

        socketIoClient.on("disconnect") { data ->
            DyteLogger.info("SocketController | Socket Disconnected")
            // The handler expects the disconnect reason as a `String`; any other type makes this
            // cast throw.
            val reason = data as String
            // 1000 -> NORMAL CLOSURE
            eventBus.submitConnectionEvent(ConnectionEvent.Disconnected(1000, reason))
        }

        socketIoClient.on("error") { error ->
            val errorMessage = (error as? Exception)?.message ?: "Socket error"
            val logMessage =
                "SocketController | Socket Connection error -> $errorMessage"
            DyteLogger.info(logMessage)
        }

        // `reconnect` and `reconnect_attempt` are registered on the manager from `io()`, not on
        // the socket itself.
        socketIoClient.io().on("reconnect") {
            DyteLogger.info("SocketController | Socket Reconnecting")
            reconnecting = true
            eventBus.submitConnectionEvent(ConnectionEvent.Reconnected)
        }

        socketIoClient.io().on("reconnect_attempt") { attempt ->
            DyteLogger.info("SocketController | Socket Reconnection attempt -> $attempt")
            // The attempt number is expected as an `Int` and is reported as a failed reconnection
            // attempt.
            val reconnectAttempt = attempt as Int
            eventBus.submitConnectionEvent(ConnectionEvent.ReconnectionAttemptFailed(reconnectAttempt))
        }

        // These handlers do nothing.
        socketIoClient.on("ping") { } // listener for all ping events
        socketIoClient.on("pong") { } // listener for all pong events
        socketIoClient.on("message") { }

        // Only the first argument of the server message is used; `callback` is the acknowledgement
        // passed to the consumer handling below.
        socketIoClient.onServerMessage("event://server-simple-message", fun(response: ArrayList<JsonElement>, callback: ((Any) -> Unit)?) {
            // Checked when the message arrives, so messages already launched before the kick still
            // run to completion.
            if (kicked) return
            scope.launch {
                try {
                    SocketMessageSerializer.serialize(response.first())?.let {
                        val event = controllerContainer.socketIoMessageParser.parse(it)
                        // The bus sees every parsed event, including the kick, before
                        // `handleEvent` acts on it; any parse or handler exception is swallowed.
                        eventBus.submitMessageEvent(event)
                        handleEvent(event.type, event.payload, callback)
                    }
                } catch (e: Exception) {
                    // IGNORE
                }
            }
        })
        return socket
    }

    /**
     * Only the room URL is encoded; `peerId` and `token` are appended raw. Parameter order follows
     * `HashMap` iteration, not the order written, e.g.
     * `base?peerId=p&roomURL=r&authToken=t&version=0.5.0` in some order.
     */
    private fun buildUrl(
        baseUrl: String,
        peerId: String,
        roomUrl: String,
        token: String
    ): String {
        val versionCode = "0.5.0"
        val queryParams = hashMapOf(
            "roomURL" to URLEncoder.encode(roomUrl, "UTF-8"),
            "peerId" to peerId,
            "authToken" to token,
            "version" to versionCode
        )

        val sb = StringBuilder(baseUrl)

        // The map always holds four entries; the counter puts `&` between entries, so the URL
        // never ends with one.
        if (queryParams.isNotEmpty()) {
            sb.append("?")
            var count = 0

            for (param in queryParams.keys) {
                sb.append(param).append("=").append(queryParams[param])
                if (count < queryParams.keys.size - 1) {
                    sb.append("&")
                }
                count += 1
            }
        }
        return sb.toString()
    }

    /**
     * Does nothing unless `roomNodeMedia` is a `MediaController`.
     */
    private fun handleConsumerClose(consumerClosed: WebSocketConsumerControl) {
        (controllerContainer.selfController.roomNodeMedia as? MediaController)?.onConsumerClosed(consumerClosed)
    }

    private fun handleEvent(
        event: WebSocketEvent,
        payload: Any?,
        callback: ((Any) -> Unit)?
    ) {
        when (event) {
            WebSocketEvent.WEB_SOCKET_KICKED -> {
                // ignore all further events; self is told and leaves the room
                markKicked()
                // The emit runs on the controller container's scope, so the single-threaded
                // message scope is not held while listeners react.
                controllerContainer.scope.launch { controllerContainer.eventEmitter.emit(CoreEvent.OnRemovedFromMeeting) }
            }

            // handle new consumer arrival
            WebSocketEvent.WEB_SOCKET_NEW_CONSUMER -> {
                // Relies on the parser producing a `ConsumerModel` for this event type; any other
                // payload throws and is swallowed by the message handler.
                handleNewConsumer(payload as ConsumerModel, callback)
            }

            // handle consumer close
            WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER -> {
                handleConsumerClose(payload as WebSocketConsumerControl)
            }

            else -> Unit
        }
    }

    private fun markKicked() {
        kicked = true
    }

    private fun handleNewConsumer(
        consumer: ConsumerModel,
        callback: ((Any) -> Unit)?
    ) {
        // The mediasoup controller is told first. The server is acknowledged with an empty string
        // only after `MediaController` finishes, so if `roomNodeMedia` is not a `MediaController`,
        // no acknowledgement is sent.
        controllerContainer.mediaSoupController.onNewConsumer(consumer)
        (controllerContainer.selfController.roomNodeMedia as? MediaController)?.onNewConsumer(consumer) {
            callback?.invoke("")
        }
    }

    /**
     * Fire-and-forget: this returns before the emit runs, and no reply is awaited.
     */
    override suspend fun sendMessageAsync(apiMethod: ApiMethod, payload: JsonElement?) {
        serviceScope.launch {
            val payload = createPayload(apiMethod, payload).toString()
            socket.emit(SocketEventType.SEND_MESSAGE.eventName(), payload)
        }
    }

    override suspend fun connect() {
        withContext(serviceScope.coroutineContext) {
            // Skips the connect when already connected, so repeated calls do not open a second
            // connection.
            if (!socket.isConnected()) {
                socket.connect()
            }
        }
    }

    override fun disconnect() {
        // Safe to call before `init`; it does nothing when no socket has been built.
        if (::socket.isInitialized) {
            socket.disconnect()
        }
    }

    internal suspend fun init(
        sdpGroup: SdpGroup
    ) {
        DyteLogger.verbose("RoomNodeSocketService::init::")
        // Runs on `serviceScope`, so the field writes below happen in the same context as the send
        // methods.
        withContext(serviceScope.coroutineContext) {
            controllerContainer.metaController.setRoomNodeLink(sdpGroup.roomNodeLink)
            // Stored for later `connectToRoom` calls, which rebuild the URL from it.
            roomNodeUrl = ServerSetting.http(sdpGroup.roomNodeUrl)
            val url = buildUrl(
                roomNodeUrl,
                controllerContainer.metaController.getPeerId(),
                controllerContainer.metaController.getRoomName(),
                controllerContainer.metaController.getAuthToken()
            )
            // Unlike `connectToRoom`, this query has no `EIO` entry, and it takes the peer id from
            // meta data rather than from an argument.
            val query =
                hashMapOf(
                    "roomURL" to controllerContainer.metaController.getRoomName(),
                    "peerId" to controllerContainer.metaController.getPeerId(),
                    "authToken" to controllerContainer.metaController.getAuthToken(),
                    "version" to "0.5.0"
                )
            socket = createSocket(url, query)

            // Routes the socket library's logs into `DyteLogger`: errors with a throwable go to
            // `debugWithException`, errors without one go to `verbose`, and warnings keep the
            // warning level.
            Logger2.setHandler(
                object : LogHandler {
                    override fun info(message: String) {
                        DyteLogger.info(message)
                    }

                    override fun error(
                        message: String,
                        throwable: Throwable?
                    ) {
                        throwable?.let {
                            DyteLogger.debugWithException(message, throwable)
                            return
                        }
                        DyteLogger.verbose(message)
                    }

                    override fun debug(message: String) {
                        DyteLogger.verbose(message)
                    }

                    override fun warn(
                        message: String,
                        throwable: Throwable?
                    ) {
                        throwable?.let {
                            DyteLogger.warnWithException(message, throwable)
                            return
                        }
                        DyteLogger.warn(message)
                    }
                }
            )
        }
    }

    override fun addConnectionListener(listener: SocketIoListener) {
        // Like message listeners, connection listeners are added asynchronously and may miss
        // events fired before the launch runs.
        serviceScope.launch {
            eventBus.addConnectionEventListener(listener)
        }

    }
}
