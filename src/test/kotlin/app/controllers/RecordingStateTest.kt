/*
 * Plays recording broadcasts into a controller through a fake socket and checks the state machine
 * and its guards. Every request on the fake returns null.
 */
package app.controllers

import app.api.ApiClient
import app.socket.EventListener
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import dyte.core.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import listeners.RecordingListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RecordingStateTest {
    /** Keeps the notification handlers so a test can play the server's recording broadcasts. */
    private class FakeSocket : MediaRoomClient {
        /**
         * Keyed by message type code; a later registration for the same code replaces the earlier
         * handler.
         */
        val handlers = HashMap<Int, MessageHandler>()
        override suspend fun requestResponse(type: Int, data: ByteArray?, args: String?): ByteArray? = null
        override suspend fun awaitMessage() {}
        override fun close(reason: String) {}
        override fun setEventListener(listener: EventListener) {}
        override fun setNotificationHandler(type: Int, handler: MessageHandler) { handlers[type] = handler }
        override fun registerHandler(type: Int, handler: MessageHandler) {}
        override suspend fun send(type: Int, data: ByteArray?, args: String?) {}
        override suspend fun getStatus() {}

        /**
         * getValue throws NoSuchElementException when no handler was set for the type. The handler
         * is called with an empty string and null.
         */
        fun broadcast(type: MediaConstants.RoomRequestType) = handlers.getValue(type.code).onMessage(type.code, "", null)
    }

    private val api = ApiClient("invalid", "token", "peer", "room", "meeting", "org", true)

    /**
     * setupEvents registers the notification handlers, so it has to run before any broadcast.
     */
    private fun controller(socket: FakeSocket, permitted: Boolean) =
        RecordingSocketController(api, permitted, socket, CoroutineScope(Dispatchers.Default)).also { it.setupEvents() }

    @Test
    fun broadcastsMoveTheStateAndListenersHearEachChange() {
        val socket = FakeSocket()
        val recording = controller(socket, true)
        val states = ArrayList<RecordingState>()
        recording.addListener(object : RecordingListener {
            override fun sendRecordingStateUpdate(state: RecordingState) { states.add(state) }
        })
        socket.broadcast(MediaConstants.RoomRequestType.RECORDING_STARTED)
        assertEquals(RecordingState.RECORDING, recording.state)
        socket.broadcast(MediaConstants.RoomRequestType.RECORDING_PAUSED)
        assertEquals(RecordingState.PAUSED, recording.state)
        socket.broadcast(MediaConstants.RoomRequestType.RECORDING_STOPPED)
        assertEquals(RecordingState.IDLE, recording.state)
        // The listener hears each change once, in broadcast order.
        assertEquals(listOf(RecordingState.RECORDING, RecordingState.PAUSED, RecordingState.IDLE), states)
    }

    @Test
    fun stopNeedsARunningRecordingAndStartNeedsThePermission() = runBlocking {
        val socket = FakeSocket()
        // A fresh controller starts idle, and stopping from idle fails.
        val stop = controller(socket, true).stopRecording()
        assertTrue(stop is Result.Failure)
        assertEquals(RecordingState.IDLE, controller(socket, true).state)

        // Has its own socket, so its handlers do not replace those on the shared one.
        val refused = controller(FakeSocket(), false)
        assertTrue(refused.startRecording() is Result.Failure)
        assertEquals(RecordingState.IDLE, refused.state)

        // A paused recording cannot be stopped either.
        val paused = controller(socket, true)
        // The paused controller was the last one set up on this socket. Its handlers replaced the
        // earlier ones, so this broadcast reaches it alone.
        socket.broadcast(MediaConstants.RoomRequestType.RECORDING_PAUSED)
        // Stopping from PAUSED fails too and leaves the state as it was.
        assertTrue(paused.stopRecording() is Result.Failure)
        assertEquals(RecordingState.PAUSED, paused.state)
    }
}
