package jobs

import chat.channel.model.ChatChannel.ChatChannelVisibility.PUBLIC
import chat.download.FileDownloader
import chat2.ChatMessage
import chat2.FileChatMessage
import chat2.ImageChatMessage
import chat2.TextChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ChatListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Text to the room and to one peer, a file and an image through the presigned upload (read
 * back from the link they carry and handed to the downloader), the history a late peer loads, and in
 * a chat meeting the channels that self may see.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ChatJobTest {
    companion object {
        /**
         * Starts the shared backend once; startBackend returns early when a server is already
         * running.
         */
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeChat() = chat("node-chat")

    @Test fun socketServiceChat() = chat("hive-chat")

    @Test fun socketServiceChannels() {
        val room = backend.Rooms.room("hive-channels")
        // The room is set up before anyone joins: chat view, one public channel, and one
        // direct-message channel whose targets are bob and cat.
        room.viewType = "CHAT"
        room.channels += app.chat.ChatChannel(chatChannelId = "general", displayName = "General", visibility = "public")
        room.channels += app.chat.ChatChannel(chatChannelId = "dm", displayName = "bob", isDirectMessage = true, targetUserIds = listOf("bob", "cat"))
        val channels = Peer("hive-channels", "ann").join().client.chatModule.uiController!!
        // socket replies are handled on the main looper, which waitFor runs
        val load = CoroutineScope(Dispatchers.IO).launch { channels.loadAllChatChannels() }
        JobFixture.waitFor("channels loaded") { load.isCompleted }
        // ann loads the list and is not a target of the direct-message channel, so only General is
        // expected.
        assertEquals(listOf("General" to PUBLIC), channels.channels.map { it.displayName to it.visibility })
    }

    private fun listen(peer: Peer, into: MutableList<ChatMessage>) = peer.client.addChatListener(object : ChatListener {
        override fun pushNewChatMessage(message: ChatMessage) { into += message }
        // The filter skips messages already in the list, so one that comes both as a new message
        // and in an update is counted once.
        override fun pushChatUpdates(messages: List<ChatMessage>) { into.addAll(messages.filter { it !in into }) }
    })

    private fun chat(meetingId: String) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob").join()
        val cat = Peer(meetingId, "cat").join()
        // Copy-on-write lists can be iterated by the checks while listeners keep adding to them.
        val annGot = CopyOnWriteArrayList<ChatMessage>()
        val catGot = CopyOnWriteArrayList<ChatMessage>()
        listen(ann, annGot)
        listen(cat, catGot)
        fun texts(got: List<ChatMessage>) = got.filterIsInstance<TextChatMessage>().map { it.message }

        // Each send is expected to return null.
        assertNull(bob.client.chatModule.sendMessage("hello room"))
        JobFixture.waitFor("room text") { "hello room" in texts(annGot) && "hello room" in texts(catGot) }
        assertNull(bob.client.chatModule.sendMessageTo("just ann", listOf(ann.client.selfModule.id)))
        JobFixture.waitFor("private text") { "just ann" in texts(annGot) }
        // cat holds only the room text, so the private message reached ann alone.
        assertEquals(listOf("hello room"), texts(catGot))

        val dir = RuntimeEnvironment.getApplication().cacheDir
        val notes = File(dir, "notes.txt").apply { writeText("meeting notes") }
        // The image is compared byte for byte after the round trip, so only its content matters
        // here.
        val png = File(dir, "pic.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)) }
        bob.client.chatModule.sendFileMessage(notes.path)
        JobFixture.waitFor("file") { annGot.any { it is FileChatMessage } }
        val file = annGot.filterIsInstance<FileChatMessage>().single()
        // 13 is the length of "meeting notes", the text written above.
        assertEquals("notes.txt" to 13L, file.name to file.size)
        // Reading the link back shows the upload stored the content and the message carries a URL
        // that serves it.
        assertEquals("meeting notes", URL(file.link).readText())
        bob.client.chatModule.sendImageMessage(png.path)
        JobFixture.waitFor("image") { annGot.any { it is ImageChatMessage } }
        assertEquals(png.readBytes().toList(), URL(annGot.filterIsInstance<ImageChatMessage>().single().link).readBytes().toList())

        val context = RuntimeEnvironment.getApplication()
        FileDownloader.downloadFile(context, file.link, file.name)
        val downloads = shadowOf(context.getSystemService(android.app.DownloadManager::class.java))
        // The shadow DownloadManager records each enqueued request, and the latest one must point
        // at the file's link.
        assertEquals(file.link, shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString())

        // a peer joining later loads the history: what the room saw, not ann's private message
        val dan = Peer(meetingId, "dan")
        val danGot = CopyOnWriteArrayList<ChatMessage>()
        // The listener is added before join so history delivered while joining is caught.
        listen(dan, danGot)
        dan.join()
        // Three messages are expected: the room text, the file and the image, with ann's private
        // text not among them.
        JobFixture.waitFor("history") { danGot.size >= 3 }
        assertEquals(listOf("hello room"), texts(danGot))
        assertEquals(listOf("notes.txt"), danGot.filterIsInstance<FileChatMessage>().map { it.name })
    }
}
