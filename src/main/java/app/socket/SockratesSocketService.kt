/*
 * Wraps a Sockrates socket client for one room, with the peer id, room, token and media flag
 * encoded in the connection URL on an edge host. getStatus opens the connection on workContext and
 * installs a listener that routes incoming frames by event number to the handlers in
 * messageListeners and client state changes to stateListeners. send and requestResponse go through
 * whichever client is current, and close swaps in a freshly built client for a new peer id.
 * Handlers and listeners live in this service, so they carry over to a replaced client.
 */
package app.socket

import observability.DyteLogger
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.ServerSetting
import app.net.ClientListener
import app.net.ClientState
import app.net.CodeError
import app.net.CodeError.CodeCauseError
import app.net.CodeError.CodeDelayError
import app.net.CodeError.CodeOnlyError
import app.net.Result
import app.net.Sockrates
import app.net.SockratesConfiguration
import app.net.ServerMessage
import logging.Logger2

class SockratesSocketService(
    baseDomain: String,
    peerId: String,
    private val roomName: String,
    private val authToken: String,
    private val useMediaV2: Boolean,
    private val workContext: CoroutineDispatcher = Dispatchers.Default
) : MediaRoomClient {
    companion object {
        /**
         * Pool for the random peer suffix, made of ten digits and 26 lowercase letters, 36
         * characters in all.
         */
        private val ALPHABET = charArrayOf(
            '0','1','2','3','4','5','6','7','8','9',
            'a','b','c','d','e','f',
            'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'
        )

        /**
         * The host is prefixed with wss and passed through ServerSetting.ws, and the other values
         * are appended as query parameters as they stand; for example roomId "r1" and peerId "p"
         * give ".../ws?roomID=r1&peerID=p&...".
         */
        private fun formatUrl(
            host: String,
            peerId: String,
            roomId: String,
            token: String,
            useMediaV2: Boolean,
            ping: Boolean
        ): String {
            return "${ServerSetting.ws("wss://$host")}/ws?roomID=$roomId&peerID=$peerId&authToken=$token&useMediaV2=$useMediaV2&ping=$ping"
        }

        /**
         * For example "abc" becomes something like "abc-k3z0q", and each call draws a new suffix.
         */
        private fun appendRandomSuffix(peerId: String): String {
            return "$peerId-${randomAlphanumeric(5)}"
        }

        /**
         * Each character is drawn independently and uniformly from ALPHABET, and a length of 0
         * gives an empty string.
         */
        private fun randomAlphanumeric(length: Int): String {
            val result = StringBuilder(length)
            repeat(length) {
                val idx = Random.nextInt(ALPHABET.size)
                result.append(ALPHABET[idx])
            }
            return result.toString()
        }

        /**
         * For example "example.com" becomes "socket-edge.example.com".
         */
        private fun edgeHostFor(host: String): String {
            return "socket-edge.$host"
        }
    }
    private var peerId: String
    /**
     * Computed once from baseDomain, and close reuses it when it rebuilds the URL.
     */
    private val edgeHost: String = edgeHostFor(baseDomain)
    private var url: String
    /**
     * Replaced as a whole by close, and every other method reads the instance that is current when
     * it runs.
     */
    private var client: Sockrates

    /**
     * Keyed by event number, and a set per event means a handler added twice is called once per
     * frame.
     */
    private val messageListeners: HashMap<Int, MutableSet<MessageHandler>> = HashMap<Int, MutableSet<MessageHandler>>()
    /**
     * Insertion-ordered, so listeners are notified in the order they were added.
     */
    private val stateListeners: MutableSet<EventListener> = LinkedHashSet<EventListener>()

    /**
     * The client is only constructed here, and no connection opens until getStatus calls connect.
     */
    init {
        this.peerId = peerId
        this.url = formatUrl(edgeHost, peerId, roomName, authToken, useMediaV2, ping = true)
        this.client = Sockrates(url, LoggerBridge, SockratesConfiguration(keepAlive = true, enableLogging = false, autoReconnect = true))
    }

    /**
     * Connects the current client on workContext. A failure result is logged and rethrown as a
     * plain Exception that carries the reason, and a success result returns normally.
     */
    override suspend fun getStatus() {
        DyteLogger.error("SockratesSocketService::connect::")
        withContext(workContext) {
            when (val result = client.connect(object : ClientListener {
                override fun onFrame(socket: Sockrates, message: ServerMessage) {
                    super.onFrame(socket, message)
                    this@SockratesSocketService.notifyMessageListeners(message)
                }

                override fun onStateChanged(socket: Sockrates, newState: ClientState) {
                    super.onStateChanged(socket, newState)
                    // An IllegalArgumentException from a state listener is logged and does not
                    // reach the client's callback. Listeners after the throwing one are still
                    // called for that state.
                    try {
                        this@SockratesSocketService.notifyStateListeners(newState)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            })) {
                is Result.Failure<CodeError> -> {
                    DyteLogger.warn("SocketService::connect::failed ${result.reason}")
                    throw Exception("SocketService::connect::failed ${result.reason}")
                }
                is Result.Success<Unit> -> {
                    DyteLogger.info("SocketService::connect::success")
                }
            }
        }
    }

    /**
     * When peer is null, each call sends a newly suffixed id built from peerId, so two such calls
     * carry different ids. Failures are only logged, and the caller gets no signal.
     */
    override suspend fun send(event: Int, data: ByteArray?, peer: String?){
        withContext(workContext) {
            val permaJwt = peer ?: appendRandomSuffix(peerId)
            when (val result = client.send(event, permaJwt, data)) {
                is Result.Failure<CodeError> ->
                    DyteLogger.warn("SocketService::send event $event::failed ${result.reason}")
                is Result.Success<Unit> -> {}
            }
        }
    }

    /**
     * On success this returns the reply payload as bytes, or null if the reply has none. On
     * failure, a delay error becomes ResponseTimeoutException and the other codes return null, so
     * null covers both cases.
     */
    override suspend fun requestResponse(event: Int, data: ByteArray?, peer: String?): ByteArray? {
        return withContext(workContext) {
            val permaJwt = peer ?: appendRandomSuffix(peerId)
            when (val result = client.requestResponse(event, permaJwt, data)) {
                is Result.Success ->
                    result.value.payload?.toByteArray()
                is Result.Failure -> {
                    val reason = result.reason
                    DyteLogger.warn("SocketService::requestResponse event $event::failure $reason")
                    // This when is the value of the block, so it must cover every CodeError
                    // subtype in order to compile.
                    when (reason) {
                        is CodeDelayError -> throw ResponseTimeoutException("SocketService response timeout after ${reason.retryAfter}ms")
                        is CodeOnlyError -> null
                        is CodeCauseError -> null
                    }
                }
            }
        }
    }

    /**
     * Disconnects the current client on workContext. Handlers and listeners stay registered.
     */
    override suspend fun awaitMessage() {
        DyteLogger.info("SockratesSocketService::disconnect::")
        withContext(workContext) {
            client.disconnect()
        }
    }

    override fun setNotificationHandler(event: Int, listener: MessageHandler) {
        // getOrPut seeds a new set that already holds listener, which makes the add a no-op for
        // that set. An existing set just gains the listener.
        messageListeners.getOrPut(event) { mutableSetOf(listener) }
            .add(listener)
    }

    override fun setEventListener(listener: EventListener) {
        stateListeners.add(listener)
    }

    /**
     * Replaces the peer id, the URL and the client. The new client has no connection until
     * getStatus runs, and this method does not disconnect the old one.
     */
    override fun close(peerId: String) {
        DyteLogger.info("SockratesSocketService::refreshUrl::$peerId")
        this.peerId = peerId
        this.url = formatUrl(edgeHost, peerId, roomName, authToken, useMediaV2, ping = true)
        this.client = Sockrates(url, LoggerBridge, SockratesConfiguration(keepAlive = true, enableLogging = false, autoReconnect = true))
    }

    override fun registerHandler(event: Int, listener: MessageHandler) {
        // An unknown event or handler is ignored, and the set stays in the map even when it is
        // empty.
        messageListeners[event]?.remove(listener)
    }

    fun clear() {
        DyteLogger.info("SockratesSocketService::clear::")
        messageListeners.clear()
        stateListeners.clear()
        client.clear()
    }

    /**
     * Other exception types are not caught here and propagate up into onStateChanged.
     */
    private fun notifyStateListeners(state: ClientState) {
        for (listener in stateListeners) {
            try {
                listener.onEvent(state)
            } catch (e: IllegalArgumentException) {
                DyteLogger.warn("SocketService::stateListener::failed ${e.message}")
            }
        }
    }

    private fun notifyMessageListeners(
        message: ServerMessage
    ) {
        if (messageListeners.isEmpty()) return

        val listeners = messageListeners[message.event]
        // Frames for an event with no handlers are dropped.
        if (listeners.isNullOrEmpty()) return

        for (listener in listeners) {
            // Handler exceptions are not caught and propagate into the client's onFrame callback.
            listener.onMessage(
                message.event,
                message.messageId,
                message.payload?.toByteArray()
            )
        }
    }

    /**
     * Forwards each Logger2 level from the client to the app logger at the matching level.
     */
    private object LoggerBridge : Logger2 {
        override fun onInfo(message: String) {
            DyteLogger.info(message)
        }

        override fun onWarning(message: String) {
            DyteLogger.warn(message)
        }

        override fun onError(message: String) {
            DyteLogger.error(message)
        }

        override fun onDebug(message: String) {
            DyteLogger.debug(message)
        }
    }
}
