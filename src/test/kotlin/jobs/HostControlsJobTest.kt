package jobs

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A host pins and unpins a peer for everyone, turns off one peer's audio and everyone's
 * video, kicks one peer, then kicks all.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HostControlsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeHostControls() = hostControls("node-host")

    @Test fun socketServiceHostControls() = hostControls("hive-host")

    private fun hostControls(meetingId: String) {
        // Camera and microphone are granted before any peer enables media.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        val cat = Peer(meetingId, "cat", host = false).join()
        // Copy-on-write so the waitFor checks can read it while listeners add to it.
        val removed = java.util.concurrent.CopyOnWriteArrayList<String>()
        for (p in listOf(bob, cat)) p.client.addSelfListener(object : listeners.LiveStreamStateListener {
            override fun onRemovedFromMeeting() { removed += p.userId }
        })
        for (p in listOf(bob, cat)) p.client.selfModule.run { enableAudio(); enableVideo() }
        JobFixture.waitFor("media on") { listOf(bob, cat).all { it.client.selfModule.run { isAudioEnabled && isVideoEnabled } } }
        // the host acts on the producers the server holds
        JobFixture.waitFor("producing") { synchronized(backend.Rooms.lock) {
            // Two unpaused producers per peer on the server are required before any host action,
            // since the host acts on what the server holds.
            listOf(bob, cat).all { p -> backend.Rooms.room(meetingId).peers[p.client.selfModule.id]?.producers?.values?.count { !it.paused } == 2 } } }
        val room = backend.Rooms.room(meetingId)
        fun joined() = synchronized(backend.Rooms.lock) { room.joined.map { it.userId }.sorted() }
        val bobId = bob.client.selfModule.id
        val catId = cat.client.selfModule.id
        // The participant object as ann sees it; the host's pin, disable and kick calls are made
        // on it.
        fun annSees(id: String) = ann.client.participantsModule.getJoinedParticipants().first { it.id == id }
        // the host is a host to itself and to the others; the others are not
        assertEquals(true to false, ann.client.selfModule.isHost to bob.client.selfModule.isHost)
        JobFixture.waitFor("hosts seen") { cat.client.participantsModule.getJoinedParticipants().map { it.name to it.isHost }.sortedBy { it.first } ==
            listOf("ann" to true, "bob" to false, "cat" to false) && !annSees(bobId).isHost }

        // the host's own view of the peers' video follows its control
        JobFixture.waitFor("ann sees the video on") { annSees(bobId).isVideoEnabled && annSees(catId).isVideoEnabled }
        annSees(bobId).pin()
        JobFixture.waitFor("bob pinned") { cat.client.participantsModule.getPinnedParticipant()?.id == bobId }
        assertEquals(bobId, synchronized(backend.Rooms.lock) { room.pinned })
        annSees(bobId).unpin()
        JobFixture.waitFor("bob unpinned") { cat.client.participantsModule.getPinnedParticipant() == null }

        annSees(bobId).disableAudio()
        JobFixture.waitFor("bob's audio off") { !bob.client.selfModule.isAudioEnabled }
        // Only bob's audio is turned off; cat's stays on.
        assertEquals(true, cat.client.selfModule.isAudioEnabled)
        ann.client.participantsModule.disableAllVideo()
        JobFixture.waitFor("all video off") { !bob.client.selfModule.isVideoEnabled && !cat.client.selfModule.isVideoEnabled }
        JobFixture.waitFor("ann and cat see the video off") { !annSees(bobId).isVideoEnabled && !annSees(catId).isVideoEnabled &&
            !cat.client.participantsModule.getJoinedParticipants().first { it.id == bobId }.isVideoEnabled }

        annSees(catId).kick()
        // After the kick the room holds ann and bob, and ann no longer lists cat.
        JobFixture.waitFor("cat kicked") { joined() == listOf("ann", "bob") && ann.client.participantsModule.getJoinedParticipants().none { it.id == catId } }
        // the kicked peer is told and leaves the room
        JobFixture.waitFor("cat told") { removed == listOf("cat") && !cat.client.selfModule.isRoomJoined() }
        ann.client.participantsModule.kickAll()
        // kickAll leaves only the host in the room, and removed must list cat first, then bob.
        JobFixture.waitFor("all kicked") { joined() == listOf("ann") && ann.client.participantsModule.getJoinedParticipants().none { it.id == bobId } }
        JobFixture.waitFor("bob told") { removed == listOf("cat", "bob") && !bob.client.selfModule.isRoomJoined() }
        // The host itself stays joined.
        assertEquals(true, ann.client.selfModule.isRoomJoined())
    }
}
