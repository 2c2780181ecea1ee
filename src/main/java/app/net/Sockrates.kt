package app.net

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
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
import okio.ByteString.Companion.toByteString
import java.io.IOException

class Sockrates(
    private val endpoint: String,
    config: ClientConfig,
    private val listener: ClientListener? = null
) {

    private val logger = config.logger

    private val pingTimer = PingTimer(config.pingConfig)

    private val handlerSet = HandlerSet()

    /**
     * SupervisorJob keeps a failing reader or ping job from cancelling the other coroutines in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var net: HttpClient? = null

    private var session: DefaultClientWebSocketSession? = null

    private var jobReader: Job? = null
    private var pingJob: Job? = null
    private var timeoutJob: Job? = null
    private var active = false

    private fun newSocket() {
        // The HTTP client is created once and reused by later connect() calls.
        if (net == null) {
            net = HttpClient {
                install(WebSockets)
            }
        }
    }

    fun connect() {
        newSocket()
        val client = checkNotNull(net)
        jobReader = scope.launch {
            try {
                val newSession = client.webSocketSession(endpoint)
                session = newSession
                active = true
                setPingTimeout()
                runOnMain { listener?.onConnected(this@Sockrates) }
                readIncomingMessages(newSession, listener)
            } catch (e: Exception) {
                onSocketError(e, listener)
            }
        }
    }

    private suspend fun closeSocket(code: Short, reason: String) {
        val closeReason = CloseReason(code, reason)
        // Stops the reader first so no further frames are dispatched during shutdown.
        jobReader?.cancel()
        session?.close(closeReason)
        session = null
        active = false
        runOnMain { listener?.onDisconnected(this, closeReason.code, closeReason.message) }
        // Cancelled last because closeSocket can run inside pingJob itself (onPingTimeout);
        // cancelling earlier would abort the close and the onDisconnected call that follow.
        pingJob?.cancel()
    }

    fun isOpen(): Boolean {
        return active && session != null
    }

    suspend fun send(event: Int, messageId: String, bytes: ByteArray?): Result<Unit, CodedError.CodedCauseError> =
        withContext(Dispatchers.IO) {
            try {
                val message = ServerMessage(
                    event = event,
                    messageId = messageId,
                    body = bytes?.toByteString(),
                )
                sendBytes(encode(message))
                Result.Success(Unit)
            } catch (e: Exception) {
                logger.error("Sockrates: failed to send " + """{event: $event, messageId: $messageId}""" + " -> ${e.message}")
                Result.Failure(CodedError.CodedCauseError(event, messageId, e))
            }
        }

    /**
     * Sends [event] and waits until a message with the same [messageId] comes back.
     */
    suspend fun requestResponse(
        event: Int,
        messageId: String,
        bytes: ByteArray?,
        timeoutMillis: Long
    ): Result<ServerMessage, CodedError.CodedCauseError> {
        val response = CompletableDeferred<ServerMessage>()
        val handler = object : MessageHandler {
            // Runs on Dispatchers.Main, since handleMessage is called inside runOnMain.
            override fun handle(client: Sockrates, index: Int, message: ServerMessage) {
                if (messageId == message.messageId) {
                    this@Sockrates.removeHandler(index, this)
                    response.complete(message)
                }
            }
        }
        // Registered before sending so a reply that arrives quickly is still matched.
        addHandler(handler)
        send(event, messageId, bytes)
        return try {
            withTimeout(timeoutMillis) {
                Result.Success(response.await())
            }
        } catch (e: TimeoutCancellationException) {
            Result.Failure(CodedError.CodedCauseError(event, messageId, e))
        }
    }

    suspend fun sendBytes(bytes: ByteArray) {
        val current = checkNotNull(session) { "Sockrates: client not ready" }
        current.send(Frame.Binary(true, bytes))
    }

    fun addHandler(handler: MessageHandler): Int {
        return handlerSet.append(handler)
    }

    fun removeHandler(index: Int, handler: MessageHandler) {
        handlerSet.remove(index, handler)
    }

    suspend fun close() {
        // Handlers are dropped first so pending requestResponse handlers cannot fire during
        // shutdown.
        handlerSet.drop()
        closeSocket(1000, "close")
        // The HTTP client is closed only after the socket it carries.
        net?.close()
    }

    private fun encode(message: ServerMessage): ByteArray {
        return ServerMessage.ADAPTER.encode(message)
    }

    /**
     * Listener callbacks and message handlers always run on Dispatchers.Main.
     */
    private suspend fun runOnMain(block: () -> Unit) {
        withContext(Dispatchers.Main) {
            block()
        }
    }

    private suspend fun readIncomingMessages(session: DefaultClientWebSocketSession, listener: ClientListener?) =
        coroutineScope {
            try {
                while (isActive) {
                    val frame = session.incoming.receive()
                    // Per-frame failures are caught here so one bad frame does not end the loop; a
                    // failing receive() is caught by the outer catch and ends reading.
                    try {
                        when (frame) {
                            is Frame.Binary -> onBinaryFrame(frame, listener)
                            is Frame.Text -> onTextFrame(frame, listener)
                            is Frame.Close -> {
                                onCloseFrame(frame, listener)
                                return@coroutineScope
                            }
                            else -> logger.debug("Sockrates: other unknown frame received -> $frame")
                        }
                    } catch (e: IOException) {
                        logger.error("Sockrates: error while decoding message -> ${e.message}")
                        listener?.onError(this@Sockrates, e)
                    } catch (e: Exception) {
                        logger.error("Sockrates: error while processing message -> ${e.message}")
                        listener?.onError(this@Sockrates, e)
                    }
                }
            } catch (e: Exception) {
                logger.error("Sockrates: error while reading socket -> ${e.message}")
                onSocketError(e, listener)
            }
        }

    private suspend fun onBinaryFrame(frame: Frame.Binary, listener: ClientListener?) {
        // Decoded off the main thread so a malformed payload throws here, is caught by the read
        // loop, is reported through onError, and reading continues.
        val message = ServerMessage.ADAPTER.decode(frame.readBytes())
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
        // A Close frame without a reason is reported as NORMAL (1000) with an empty message.
        val reason = frame.readReason() ?: CloseReason(CloseReason.Codes.NORMAL, "")
        // The session reference is kept, so isOpen() turns false as soon as the server closes.
        active = false
        runOnMain {
            listener?.onDisconnected(this, reason.code, reason.message)
        }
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
        session?.send(Frame.Ping(ByteArray(0)))
    }

    private fun setPingTimeout() {
        pingJob?.cancel()
        // Sends one ping, then closes the socket with 1000 "time out" after timeoutMillis unless
        // this job is cancelled or replaced first.
        pingJob = scope.launch {
            sendPing()
            pingTimer.reset()
            delay(pingTimer.timeoutMillis)
            onPingTimeout()
        }
    }

    private suspend fun onPingTimeout() {
        closeSocket(1000, "time out")
    }

    private fun setTimeout() {
        timeoutJob?.cancel()
        timeoutJob = scope.launch {
            awaitCancellation()
        }
    }

    /**
     * List of message handlers which will process messages from the server.
     * Remove them when you don't need them.
     */
    inner class HandlerSet internal constructor() {
        /**
         * Slots are never compacted, so an index returned by append stays valid for its handler
         * until drop(). maxIndex counts every append since the last drop, not live handlers.
         */
        private var handlers = arrayOfNulls<MessageHandler?>(2)
        private var maxIndex = 0
        private var count = 0

        fun isEmpty() : Boolean {
            return count == 0
        }

        private fun expandHandlers() {
            // Doubles capacity, e.g. 2 -> 4 on the third append and 4 -> 8 on the fifth, even if
            // earlier slots were freed.
            val newHandlers = arrayOfNulls<MessageHandler?>(maxIndex * 2)
            System.arraycopy(handlers, 0, newHandlers, 0, maxIndex)
            handlers = newHandlers
        }

        fun drop() {
            count = 0
            maxIndex = 0
            handlers = arrayOfNulls(2)
        }

        fun append(item: MessageHandler) : Int {
            if (maxIndex == handlers.size) {
                expandHandlers()
            }
            handlers[maxIndex] = item
            count += 1
            maxIndex += 1
            return maxIndex - 1
        }

        fun remove(index: Int, item: MessageHandler) {
            // The identity check keeps a stale index, for example one from before drop() restarted
            // numbering at 0, from clearing a different handler.
            if (handlers[index] == item) {
                count -= 1
                handlers[index] = null
            }
        }

        fun execute(e: ServerMessage) {
            // A handler may remove itself while this loop runs, as requestResponse does; removal
            // only nulls a slot, so the array is not resized mid-iteration.
            handlers.withIndex().forEach { (i, handler) ->
                if (handler != null) {
                    handler.handle(this@Sockrates, i, e)
                }
            }
        }
    }
}
