/*
 * Wraps a Ktor WebSocket client that sends and receives ServerMessage values encoded with
 * ServerMessage.ADAPTER in binary frames. connect() calls openSession(), which launches one
 * coroutine that opens a raw session, starts the ping job, reports success through a deferred, and
 * then stays in readIncomingMessages() for the rest of the session. Decoded frames go on the main
 * dispatcher to the listener and then to HandlerSet, which requestResponse() uses to match replies
 * by messageId. The coroutines share the mutable session, net, active and job fields, and
 * closedByUser decides whether a lost connection leads to scheduleReconnect().
 */
package app.net

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.ClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.cio.webSocketRawSession
import io.ktor.client.request.url
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readReason
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger2
import okio.ByteString.Companion.toByteString
import java.io.IOException
import java.util.concurrent.CancellationException

class Sockrates(
    private val endpoint: String,
    config: ClientConfig,
    private var listener: ClientListener? = null
) {
    /**
     * Wraps the given logger in a SockratesLogger that honours configuration.enableLogging, then
     * builds the ClientConfig used by the primary constructor.
     */
    constructor(endpoint: String, logger: Logger2, configuration: SockratesConfiguration) :
        this(endpoint, ClientConfig(SockratesLogger(logger, configuration.enableLogging), configuration))

    private val logger = config.logger

    private val settings = config.pingConfig

    /**
     * Every frame read and every setPingTimeout() resets this timer, and the ping job polls
     * expired() on it.
     */
    private val pingTimer = PingTimer(config.pingConfig)

    private val handlerSet = HandlerSet()

    /**
     * SupervisorJob keeps a failing reader, ping or reconnect coroutine from cancelling the
     * others; socket work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Created lazily by newSocket() and closed and nulled by close(), so a connect after close
     * builds a fresh client.
     */
    private var net: HttpClient? = null

    private var session: ClientWebSocketSession? = null

    private var jobReader: Job? = null
    private var pingJob: Job? = null
    private var reconnectJob: Job? = null
    /**
     * True from a successful open until a close frame, a read failure or closeSocket().
     */
    private var active = false
    /** Set by disconnect(), so a close asked for by the app is not followed by a reconnect. */
    @Volatile private var closedByUser = false

    private fun newSocket() {
        if (net == null) {
            net = HttpClient {
                install(WebSockets)
            }
        }
    }

    /**
     * Opens the socket and reports to [listener]; with retryConnectionOnFailure a failed first
     * connect is retried up to maxReconnectionAttempts times.
     */
    suspend fun connect(listener: ClientListener? = this.listener): Result<Unit, CodeError> {
        this.listener = listener
        closedByUser = false
        setState(ClientState.Connecting)
        // Counts failed opens; with maxReconnectionAttempts = 3 the loop tries 4 opens and waits
        // 1000, 2000 and 3000 ms between them.
        var attempt = 0
        while (true) {
            val result = openSession()
            if (result is Result.Success) {
                setState(ClientState.Connected)
                return result
            }
            if (closedByUser || !settings.retryConnectionOnFailure || ++attempt > settings.maxReconnectionAttempts) {
                return result
            }
            // With a no-op callback, setTimeout serves only as a delay of RECONNECT_DELAY_MILLIS
            // times the attempt number.
            setTimeout(RECONNECT_DELAY_MILLIS * attempt, {}, this@Sockrates)
        }
    }

    private suspend fun openSession(): Result<Unit, CodeError> {
        newSocket()
        val client = checkNotNull(net)
        // Links the launched coroutine to this caller; a second complete() has no effect, so only
        // the first outcome is returned.
        val opened = CompletableDeferred<Result<Unit, CodeError>>()
        // The same coroutine opens the session and then reads it, so cancelling jobReader in
        // closeSocket() also ends reading.
        jobReader = scope.launch {
            try {
                // A raw session hands ping, pong and close frames to the reader below.
                val newSession = client.webSocketRawSession(block = { url(endpoint) })
                session = newSession
                active = true
                setPingTimeout()
                runOnMain { listener?.onConnected(this@Sockrates) }
                opened.complete(Result.Success(Unit))
                // Suspends until a close frame arrives, the job is cancelled or receiving fails.
                readIncomingMessages(newSession, listener)
            } catch (e: Exception) {
                opened.complete(Result.Failure(CodeError.CodeCauseError(0, "Sockrates: failed to connect -> ${e.message}", e)))
                onSocketError(e, listener)
            }
        }
        return opened.await()
    }

    /**
     * Closes the socket on the app's request: no reconnect follows.
     */
    suspend fun disconnect() {
        // Set first so that closeSocket() and the close-frame path skip onConnectionLost() and
        // scheduleReconnect() returns at once.
        closedByUser = true
        reconnectJob?.cancel()
        setState(ClientState.Closing)
        close()
        setState(ClientState.Closed)
    }

    /**
     * Drops the message handlers and the listener.
     */
    fun clear() {
        // The socket stays open; later frames still reach the handler set and the listener
        // captured by the running reader.
        handlerSet.drop()
        listener = null
    }

    private suspend fun setState(state: ClientState) {
        runOnMain { listener?.onStateChanged(this, state) }
    }

    /**
     * After a close the app did not ask for, reconnects up to maxReconnectionAttempts times when
     * autoReconnect is on.
     */
    private fun scheduleReconnect() {
        // The isActive check keeps a close frame and a read failure from both starting reconnect
        // loops.
        if (closedByUser || !settings.autoReconnect || reconnectJob?.isActive == true) return
        reconnectJob = scope.launch {
            setState(ClientState.Reconnecting)
            // With maxReconnectionAttempts = 3 it waits 1, 2 and 3 s, and after the third failure
            // the last state is ReconnectAttemptFailed(3).
            for (attempt in 1..settings.maxReconnectionAttempts) {
                setTimeout(RECONNECT_DELAY_MILLIS * attempt, {}, this@Sockrates)
                // Checked after the wait because disconnect() may have been called during it.
                if (closedByUser) return@launch
                setState(ClientState.AttemptingReconnect(attempt))
                if (openSession() is Result.Success) {
                    setState(ClientState.Reconnected)
                    return@launch
                }
                setState(ClientState.ReconnectAttemptFailed(attempt))
            }
        }
    }

    private suspend fun onConnectionLost(code: Int, reason: String) {
        setState(ClientState.Disconnected(code, reason))
        scheduleReconnect()
    }

    /**
     * The ping job is cancelled last because onPingTimeout() runs inside it, and earlier
     * cancellation would make the later suspending calls throw before the listener is told.
     */
    private suspend fun closeSocket(code: Short, reason: String) {
        val closeReason = CloseReason(code, reason)
        jobReader?.cancel()
        session?.close(closeReason)
        session = null
        active = false
        runOnMain { listener?.onDisconnected(this, closeReason.code.toInt(), closeReason.message) }
        // A ping timeout leaves closedByUser false, so it is reported as Disconnected and may
        // start a reconnect.
        if (!closedByUser) onConnectionLost(closeReason.code.toInt(), closeReason.message)
        pingJob?.cancel()
    }

    fun isOpen(): Boolean {
        // Both are needed, because a close frame or read failure clears active while session is
        // still set.
        return active && session != null
    }

    suspend fun send(event: Int, messageId: String, bytes: ByteArray?): Result<Unit, CodeError> =
        withContext(Dispatchers.IO) {
            try {
                val message = ServerMessage(
                    event = event,
                    messageId = messageId,
                    payload = bytes?.toByteString(),
                )
                // If session is null, sendBytes throws IllegalStateException, which the catch
                // below turns into a Failure.
                sendBytes(encode(message))
                Result.Success(Unit)
            } catch (e: Exception) {
                logger.error("Sockrates: failed to send " + """{event: $event, messageId: $messageId}""" + " -> ${e.message}")
                Result.Failure(CodeError.CodeCauseError(event, messageId, e))
            }
        }

    /**
     * Sends [event] and waits until a message with the same [messageId] comes back; after
     * [timeoutMillis] it fails with a [CodeError.CodeDelayError].
     */
    suspend fun requestResponse(
        event: Int,
        messageId: String,
        bytes: ByteArray?,
        timeoutMillis: Long = settings.responseTimeoutInMillis
    ): Result<ServerMessage, CodeError> {
        val response = CompletableDeferred<ServerMessage>()
        // Runs inside HandlerSet.execute(), which holds the set's lock; since @Synchronized is
        // reentrant, removing itself there works, and it removes itself before completing so later
        // messages with the same id skip it.
        val handler = object : MessageHandler {
            override fun handle(client: Sockrates, index: Int, message: ServerMessage) {
                if (messageId == message.messageId) {
                    this@Sockrates.removeHandler(index, this)
                    response.complete(message)
                }
            }
        }
        // Registered before sending so that a reply that arrives quickly is not missed.
        val index = addHandler(handler)
        val sent = send(event, messageId, bytes)
        if (sent is Result.Failure) {
            removeHandler(index, handler)
            return sent
        }
        return try {
            withTimeout(timeoutMillis) {
                Result.Success(response.await())
            }
        } catch (e: TimeoutCancellationException) {
            // For example, with timeoutMillis = 5000 and no reply, the handler is removed and
            // CodeDelayError(event, messageId, 5000) is returned.
            removeHandler(index, handler)
            Result.Failure(CodeError.CodeDelayError(event, messageId, timeoutMillis))
        }
    }

    suspend fun sendBytes(bytes: ByteArray) {
        val current = checkNotNull(session) { "Sockrates: client not ready" }
        // Sends each message as a single final binary frame.
        current.send(Frame.Binary(true, bytes))
    }

    fun addHandler(handler: MessageHandler): Int {
        return handlerSet.append(handler)
    }

    fun removeHandler(index: Int, handler: MessageHandler) {
        handlerSet.remove(index, handler)
    }

    suspend fun close() {
        // Handlers are dropped first, so pending requestResponse() calls get no reply and end with
        // their timeout.
        handlerSet.drop()
        // When called directly rather than through disconnect(), closedByUser keeps its value, so
        // closeSocket() may schedule a reconnect.
        closeSocket(1000, "close")
        net?.close()
        net = null
    }

    private fun encode(message: ServerMessage): ByteArray {
        return ServerMessage.ADAPTER.encode(message)
    }

    private suspend fun runOnMain(block: () -> Unit) {
        // Suspends until the block has run, so listener callbacks and handler dispatch happen on
        // the main thread in frame order.
        withContext(Dispatchers.Main) {
            block()
        }
    }

    private suspend fun readIncomingMessages(session: ClientWebSocketSession, listener: ClientListener?) =
        coroutineScope {
            try {
                while (isActive) {
                    // If the channel closes without a close frame, receive throws and the outer
                    // catch reports it as an abnormal close.
                    val frame = session.incoming.receive()
                    // Any frame from the server, a pong included, shows the socket is alive.
                    pingTimer.reset()
                    // A failure while handling one frame is reported and reading continues; only a
                    // receive failure ends the loop.
                    try {
                        when (frame) {
                            is Frame.Binary -> onBinaryFrame(frame, listener)
                            is Frame.Text -> onTextFrame(frame, listener)
                            is Frame.Close -> {
                                onCloseFrame(frame, listener)
                                return@coroutineScope
                            }
                            is Frame.Ping -> session.send(Frame.Pong(frame.data))
                            is Frame.Pong -> logger.debug("Sockrates: pong received")
                            else -> logger.debug("Sockrates: other unknown frame received -> $frame")
                        }
                    } catch (e: IOException) {
                        logger.error("Sockrates: error while decoding message -> ${e.message}")
                        onSocketError(e, listener)
                    } catch (e: Exception) {
                        logger.error("Sockrates: error while processing message -> ${e.message}")
                        onSocketError(e, listener)
                    }
                }
            } catch (e: Exception) {
                // Rethrown so that cancellation by closeSocket() ends the reader without being
                // reported as a lost connection.
                if (e is CancellationException) throw e
                logger.error("Sockrates: error while reading socket -> ${e.message}")
                active = false
                onSocketError(e, listener)
                // 1006: closed abnormally, without a close frame
                onConnectionLost(1006, e.message ?: "")
            }
        }

    private suspend fun onBinaryFrame(frame: Frame.Binary, listener: ClientListener?) {
        // Decoded before switching threads; a decode IOException is reported, and neither the
        // listener nor any handler sees the frame.
        val message = ServerMessage.ADAPTER.decode(frame.readBytes())
        // The raw bytes go to onMessage, the decoded message to onFrame, then the message goes to
        // the registered handlers.
        runOnMain {
            listener?.onMessage(this, Message.Binary(frame.readBytes()))
            listener?.onFrame(this, message)
            handleMessage(message)
        }
    }

    private suspend fun onTextFrame(frame: Frame.Text, listener: ClientListener?) {
        runOnMain {
            listener?.onMessage(this, Message.Text(frame.readText()))
        }
    }

    private suspend fun onCloseFrame(frame: Frame.Close, listener: ClientListener?) {
        // A close frame without a reason counts as NORMAL (1000) with an empty message.
        val reason = frame.readReason() ?: CloseReason(CloseReason.Codes.NORMAL, "")
        active = false
        runOnMain {
            listener?.onDisconnected(this, reason.code.toInt(), reason.message)
        }
        onConnectionLost(reason.code.toInt(), reason.message)
    }

    private suspend fun onSocketError(e: Exception, listener: ClientListener?) {
        runOnMain {
            listener?.onError(this, e)
        }
    }

    private fun handleMessage(message: ServerMessage) {
        handlerSet.execute(message)
    }

    private suspend fun sendPing() {
        try {
            // Sends an empty ping payload; failures are only logged, since timer expiry alone
            // decides when to close.
            session?.send(Frame.Ping(ByteArray(0)))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger.debug("Sockrates: failed to send ping -> ${e.message}")
        }
    }

    private fun setPingTimeout() {
        pingJob?.cancel()
        if (!settings.keepAlive) return
        pingTimer.reset()
        // Pings every half timeout; every frame read re-arms the timer, so the socket closes with
        // 1000 "time out" only when the server sent nothing, not even a pong, for timeoutMillis.
        pingJob = scope.launch {
            var expired = false
            while (isActive && !expired) {
                sendPing()
                // With timeoutMillis = 30000 it pings every 15000 ms; the callback runs only after
                // a full wait, and on cancellation setTimeout returns and isActive ends the loop.
                setTimeout(pingTimer.timeoutMillis / 2, { expired = pingTimer.expired() }, this@Sockrates)
            }
            // If disconnectOnPingTimeout is off, expiry just stops pinging and leaves the socket
            // open.
            if (expired && settings.disconnectOnPingTimeout) onPingTimeout()
        }
    }

    private suspend fun onPingTimeout() {
        closeSocket(1000, "time out")
    }

    /**
     * Utils for simulating a setTimeout-style delayed callback.
     *
     * TimeoutCancellationException extends CancellationException, so it must be caught first; any
     * other cancellation returns without running the callback.
     */
    suspend fun setTimeout(timeout: Long, callback: () -> Unit, client: Sockrates) {
        try {
            // awaitCancellation never returns on its own, so the only exits are the timeout or
            // outer cancellation.
            withTimeout(timeout) {
                awaitCancellation()
            }
        } catch (ex: TimeoutCancellationException) {
            // The timeout elapsing is what fires the callback
            callback()
        } catch (ex: CancellationException) {
            return
        } catch (ex: Exception) {
            client.logger.debug("Sockrates: setTimeout exception -> $ex")
        }
    }

    private companion object {
        /**
         * Multiplied by the attempt number, so the waits grow linearly.
         */
        const val RECONNECT_DELAY_MILLIS = 1000L
    }

    /**
     * List of message handlers which will process messages from the server.
     * Remove them when you don't need them. Requests add theirs from several threads at once, so
     * each change holds the set's lock.
     */
    inner class HandlerSet internal constructor() {
        /**
         * Slots are indexed in append order; removed slots become null and are not reused until
         * drop().
         */
        private var handlers = arrayOfNulls<MessageHandler?>(2)
        /**
         * maxIndex is the next free slot and count the number of non-null handlers.
         */
        private var maxIndex = 0
        private var count = 0

        fun isEmpty() : Boolean {
            return count == 0
        }

        private fun expandHandlers() {
            // Called only when maxIndex equals the array size, so the capacity doubles: 2, then 4,
            // then 8.
            val newHandlers = arrayOfNulls<MessageHandler?>(maxIndex * 2)
            System.arraycopy(handlers, 0, newHandlers, 0, maxIndex)
            handlers = newHandlers
        }

        @Synchronized
        fun drop() {
            // After a reset, old indexes point at new slots, but remove() compares the stored
            // item, so a stale index with a different handler clears nothing.
            count = 0
            maxIndex = 0
            handlers = arrayOfNulls(2)
        }

        @Synchronized
        fun append(item: MessageHandler) : Int {
            // For example, the third append finds size 2, grows the array to 4, stores at slot 2
            // and returns 2.
            if (maxIndex == handlers.size) {
                expandHandlers()
            }
            handlers[maxIndex] = item
            count += 1
            maxIndex += 1
            return maxIndex - 1
        }

        @Synchronized
        fun remove(index: Int, item: MessageHandler) {
            // Compared with equals, so only the handler that was stored at this index is cleared.
            if (handlers[index] == item) {
                count -= 1
                handlers[index] = null
            }
        }

        @Synchronized
        fun execute(e: ServerMessage) {
            // Walks the whole array, null slots included, and passes each handler its own index so
            // it can remove itself.
            handlers.withIndex().forEach { (i, handler) ->
                if (handler != null) {
                    handler.handle(this@Sockrates, i, e)
                }
            }
        }
    }
}
