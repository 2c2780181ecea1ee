package app.net

import android.os.Looper
import app.socket.MediaConstants.MediaRequestType
import app.socket.MediaConstants.RoomRequestType
import app.socket.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import logging.Logger2
import media.edge.ProducerToggleRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import socket.room.JoinRoomRequest
import socket.room.Peer
import socket.room.RoomInfoResponse
import socket.room.RoomPeersInfoResponse

/** Requests over the socket service to the backend stand-in: replies found by message id, unanswered ones time out. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SocketServiceRequestTest {
    companion object {
        private var port = 0

        @BeforeClass @JvmStatic fun startBackend() {
            // Set before start. meeting.server follows once the chosen port is known.
            System.setProperty("backend.socketServiceRooms", "hive-*")
            port = backend.port(backend.start(0))
            System.setProperty("meeting.server", "http://localhost:$port")
        }
    }

    /** Runs [block] off the main thread while the main looper (where the client's callbacks go) is idled. */
    private fun <T> onIo(block: suspend () -> T): T {
        // Polls every 10 ms for up to 15 s. await then returns the result or rethrows the block's
        // exception.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 15_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { job.await() }
    }

    @Test fun concurrentRequestsEachGetTheirOwnReply() {
        val token = backend.Participant.token("hive-req", "u1", "Ann", true)
        val service = SockratesSocketService("localhost", "peer-1", "hive-req", token, true, Dispatchers.IO)
        val (info, peers) = onIo {
            service.getStatus()
            // Status, then join, in that order, before any room request.
            service.requestResponse(RoomRequestType.JOIN_ROOM.code, JoinRoomRequest(peer = Peer(display_name = "Ann")).encode(), null)
            // many at once, from several threads: each waits for its reply by its own handler
            val info = (1..40).map { CoroutineScope(Dispatchers.IO).async { service.requestResponse(RoomRequestType.GET_ROOM_INFO.code, null, null) } }
            // One peers request runs among forty room-info ones, so a reply handed to the wrong
            // caller would fail the checks below.
            val peers = CoroutineScope(Dispatchers.IO).async { service.requestResponse(RoomRequestType.GET_ROOM_PEERS_INFO.code, null, null) }
            info.awaitAll() to peers.await()
        }
        // Each of the 40 replies must decode as room info for hive-req, and the peers reply must
        // list exactly peer-1.
        info.forEach { assertEquals("hive-req", RoomInfoResponse.ADAPTER.decode(it!!).room?.roomId) }
        assertEquals(listOf("peer-1"), RoomPeersInfoResponse.ADAPTER.decode(peers!!).peers.map { it.peer_id })
        // awaitMessage is run to its end off the main thread before the test returns.
        onIo { service.awaitMessage() }
    }

    @Test fun unansweredRequestFailsAfterConfiguredTimeout() {
        val token = backend.Participant.token("hive-quiet", "u2", "Bo", true)
        // Drops all log output.
        val logger = object : Logger2 {
            override fun onInfo(message: String) {}
            override fun onWarning(message: String) {}
            override fun onError(message: String) {}
            override fun onDebug(message: String) {}
        }
        // Connects directly by URL, with room, peer and token in the query. A 300 ms response
        // timeout and no reconnect keep the failure quick.
        val client = Sockrates("ws://localhost:$port/ws?roomID=hive-quiet&peerID=peer-2&authToken=$token", logger,
            SockratesConfiguration(responseTimeoutInMillis = 300, autoReconnect = false))
        val started = System.currentTimeMillis()
        val result = onIo {
            client.connect(object : ClientListener {})
            client.requestResponse(MediaRequestType.TOGGLE_PRODUCER.code, "peer-2-t1", ProducerToggleRequest("none", true).encode())
        }
        // The cast throws ClassCastException if the request did not fail.
        val failure = (result as Result.Failure).reason
        // retryAfter carries the configured 300 ms.
        assertTrue(failure is CodeError.CodeDelayError && failure.retryAfter == 300L)
        assertTrue(System.currentTimeMillis() - started < 10_000)
        onIo { client.disconnect() }
    }
}
