/*
 * Tests that SocketServicePollsController keeps the polls the server pushes and sends votes
 * through the socket. FakeSocket stores the handler the controller installs. push encodes an
 * UpdatePollResponse and feeds it to that handler, and requestResponse records what the controller
 * sends. start runs before any push, since push looks the handler up with getValue.
 */
package app.polls

import app.model.PollPermissions
import app.socket.EventListener
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import chat2.DytePollMessage
import listeners.PollListener
import org.junit.Assert.assertEquals
import org.junit.Test
import polls.Poll
import polls.PollOption
import polls.PollVote
import polls.UpdatePollResponse
import polls.VotePollRequest

class PollVoteCountTest {
    private class FakeSocket : MediaRoomClient {
        val handlers = HashMap<Int, MessageHandler>()
        val sent = ArrayList<Pair<Int, ByteArray?>>()
        override suspend fun requestResponse(type: Int, data: ByteArray?, args: String?): ByteArray? {
            sent.add(type to data)
            return null
        }
        override suspend fun awaitMessage() {}
        override fun close(reason: String) {}
        override fun setEventListener(listener: EventListener) {}
        override fun setNotificationHandler(type: Int, handler: MessageHandler) {
            handlers[type] = handler
        }
        override fun registerHandler(type: Int, handler: MessageHandler) {}
        override suspend fun send(type: Int, data: ByteArray?, args: String?) {}
        override suspend fun getStatus() {}
    }

    /**
     * Delivers the poll to the controller the same way a server update would, with an empty
     * request id.
     */
    private fun push(socket: FakeSocket, poll: Poll) {
        val code = SocketServicePollsController.PollsSocketEvent.UPDATE_POLL.code
        socket.handlers.getValue(code).onMessage(code, "", UpdatePollResponse.ADAPTER.encode(UpdatePollResponse(poll)))
    }

    /**
     * Builds poll p1. Its yes option carries no count but lists yesVotes, its no option carries
     * noCount and no votes, and the poll's votes are the voters' user ids.
     */
    private fun poll(yesVotes: List<PollVote>, noCount: Long?) = Poll(
        poll_id = "p1", created_by = "Ann", question = "Lunch?",
        options = listOf(PollOption("yes", null, yesVotes), PollOption("no", noCount)),
        votes = yesVotes.map { it.user_id },
    )

    @Test
    fun votesAreCountedPerOptionAndAnUpdateReplacesTheStoredPoll() {
        val socket = FakeSocket()
        val controller = SocketServicePollsController(PollPermissions(true, true, true), socket)
        val updates = ArrayList<List<DytePollMessage>>()
        controller.addListener(object : PollListener {
            override fun sendPollUpdates(pollMessages: List<DytePollMessage>) {
                updates.add(pollMessages.toList())
            }
        })
        controller.start()

        // Both pushes share poll_id p1, so the second must replace the first rather than add a
        // poll; with u1 and u2 on yes, the yes count goes from 1 to 2.
        push(socket, poll(listOf(PollVote("u1", "Bob")), noCount = 0))
        push(socket, poll(listOf(PollVote("u1", "Bob"), PollVote("u2", "Cid")), noCount = 3))

        assertEquals(1, controller.polls.size)
        val stored = controller.polls[0]
        assertEquals("Lunch?", stored.question)
        // Without a count from the server, an option counts its votes; otherwise the count stands.
        assertEquals(2, stored.options[0].count)
        assertEquals(3, stored.options[1].count)
        assertEquals(listOf("u1", "u2"), stored.voted)
        // Each push reaches the listeners with the whole list.
        assertEquals(listOf(1, 2), updates.map { it[0].options[0].count })
    }

    @Test
    fun aVoteNamesTheOptionByItsIndex() {
        val socket = FakeSocket()
        val controller = SocketServicePollsController(PollPermissions(true, true, true), socket)
        controller.start()
        push(socket, poll(emptyList(), noCount = null))
        val stored = controller.polls[0]
        // vote suspends, so it runs inside runBlocking; it must issue exactly one requestResponse,
        // which sent.single() checks.
        kotlinx.coroutines.runBlocking { controller.vote(stored, stored.options[1]) }
        val request = VotePollRequest.ADAPTER.decode(socket.sent.single().second!!)
        assertEquals("p1", request.poll_id)
        // The "no" option sits at position 1 in the options list, so the request carries index 1
        // rather than the option text.
        assertEquals(1L, request.index)
    }
}
