package app.controllers

import android.app.Activity
import android.os.Looper
import app.android.AndroidUtilsProvider
import app.media.MeetingInfo
import app.media.VideoScaleType
import chat2.ChatMessage
import chat2.FileChatMessage
import chat2.ImageChatMessage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import listeners.ChatListener
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ScratchFileTest {
    companion object {
        private lateinit var server: io.ktor.server.engine.EmbeddedServer<*, *>

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            server = backend.start(0)
            System.setProperty("meeting.server", "http://localhost:${backend.port(server)}")
            System.setProperty("backend.socketServiceRooms", "hive-room")
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop(0, 0)
    }

    @Test
    fun roomNode() = files("node-room")

    @Test
    fun socketService() = files("hive-room")

    private fun join(meetingId: String, user: String, name: String): MeetingController {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val meeting = MeetingController(AndroidUtilsProvider(activity, VideoScaleType.SCALE_ASPECT_FIT))
        val token = backend.Participant.token(meetingId, user, name, true)
        var failure: Any? = null
        var initDone = false
        background { meeting.initMeetingWithConfig(MeetingInfo(token, false, false, "localhost"), { initDone = true }, { failure = it }) }
        waitFor("init") { initDone || failure != null }
        check(initDone) { "init failed: $failure" }
        var joined = false
        background { meeting.joinRoom({ joined = true }, { failure = it }) }
        waitFor("join") { joined || failure != null }
        check(joined) { "join failed: $failure" }
        return meeting
    }

    private fun files(meetingId: String) {
        val a = join(meetingId, "user-1-$meetingId", "Ann")
        val b = join(meetingId, "user-2-$meetingId", "Bob")
        val got = CopyOnWriteArrayList<String>()
        b.chatEvents().addListener(object : ChatListener {
            override fun pushNewChatMessage(message: ChatMessage) {
                val s = when (message) {
                    is FileChatMessage -> "file ${message.name} ${message.size} ${message.link}"
                    is ImageChatMessage -> "image ${message.link}"
                    else -> "other"
                }
                println("B got $s"); got.add(s)
            }
        })
        println("roomUuid=[" + a.getRoomUuid() + "]")
        val f = File.createTempFile("notes", ".txt"); f.writeText("hello file")
        val img = File.createTempFile("pic", ".png"); img.writeBytes(byteArrayOf(1, 2, 3))
        background { val r = a.getChat().chatController.sendFileMessage(f.path, emptyList()); println("file result " + ((r as? dyte.core.Result.Failure<*>)?.value?.let { e -> e.javaClass.declaredFields.map { fl -> fl.isAccessible = true; fl.name + "=" + fl.get(e) } } ?: r)) }
        waitFor("file") { got.any { it.startsWith("file") } }
        background { println("image result " + a.getChat().chatController.sendImageMessage(img.path, emptyList())) }
        waitFor("image") { got.any { it.startsWith("image") } }
        println("OK $meetingId")
    }

    private fun background(block: suspend () -> Unit) {
        thread { runBlocking { block() } }
    }

    private fun waitFor(step: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "$step timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
