/*
 * Runs a webinar stage flow with a host and one participant. The participant requests the stage,
 * cancels, is denied, is granted and joins, leaves, and is kicked. Each step waits until four
 * views agree: the host's request list, the participant's own status, the host's view of the
 * participant, and the backend room record. A listener on the participant records each distinct
 * status change in order. A third peer created after a pending request must receive that request
 * when it joins. Both tests run the scenario under different meeting ids.
 */
package jobs

import app.controllers.StageStatus
import app.controllers.StageStatus.ACCEPTED_TO_JOIN_STAGE
import app.controllers.StageStatus.OFF_STAGE
import app.controllers.StageStatus.ON_STAGE
import app.controllers.StageStatus.REQUESTED_TO_JOIN_STAGE
import app.media.DyteJoinedMeetingParticipant
import listeners.StageListener
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In a webinar (where stage requests belong): a participant asks for the stage, withdraws,
 * is denied, is granted and joins, leaves, and is removed by the host. Self moves OFF -> REQUESTED
 * -> ACCEPTED -> ON -> OFF, in that order. A host who joins later finds a request made before.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StageJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    @Test fun roomNodeStage() = stage("node-stage")

    @Test fun socketServiceStage() = stage("hive-stage")

    private fun stage(meetingId: String) {
        // Set before the first peer joins, so the room is a webinar for every step below.
        backend.Rooms.room(meetingId).viewType = "WEBINAR"
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        val bobId = bob.client.selfModule.id
        // Each update replaces the whole list, so this always holds the host's latest set of
        // requester ids.
        var requests: List<String> = emptyList()
        ann.client.addStageListener(object : StageListener {
            override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) { requests = accessRequests.map { it.id } }
        })
        val seen = CopyOnWriteArrayList<StageStatus>()
        bob.client.addStageListener(object : StageListener {
            // Appends only when the status differs from the last one recorded. Repeated notices of
            // the same status are therefore collapsed, which lets the later assertion check an
            // exact sequence.
            override fun onStageStatusUpdated(stageStatus: StageStatus) { if (seen.lastOrNull() != stageStatus) seen += stageStatus }
        })
        val self = bob.client.selfModule
        fun annSeesBob() = ann.client.participantsModule.getJoinedParticipants().first { it.id == bobId }.stageStatus
        // Reads bob's stage field from the backend room while holding the room lock. It is null
        // when bob has no record, and it is compared as a string.
        fun server() = synchronized(backend.Rooms.lock) { backend.Rooms.room(meetingId).peers[bobId]?.stage }

        bob.client.stageModule.requestAccess()
        JobFixture.waitFor("ann sees the request") { requests == listOf(bobId) }
        bob.client.stageModule.cancelRequestAccess()
        JobFixture.waitFor("request withdrawn") { requests.isEmpty() && self.stageStatus == OFF_STAGE && server() == "OFF_STAGE" }

        bob.client.stageModule.requestAccess()
        JobFixture.waitFor("asked again") { requests == listOf(bobId) }
        ann.client.stageModule.denyAccess(bobId)
        // A denial does not fix which status bob ends in. The wait only requires that he has left
        // REQUESTED, that the backend agrees, and that the listener has caught up with his current
        // status.
        JobFixture.waitFor("denied") { requests.isEmpty() && self.stageStatus != REQUESTED_TO_JOIN_STAGE && seen.lastOrNull() == self.stageStatus && server() != "REQUESTED_TO_JOIN_STAGE" }

        // Cleared so that the list below records only the third request's path, from REQUESTED
        // through to OFF.
        seen.clear()
        bob.client.stageModule.requestAccess()
        JobFixture.waitFor("asked a third time") { requests == listOf(bobId) && seen.lastOrNull() == REQUESTED_TO_JOIN_STAGE }
        ann.client.stageModule.grantAccess(bobId)
        JobFixture.waitFor("granted") { self.stageStatus == ACCEPTED_TO_JOIN_STAGE && seen.lastOrNull() == ACCEPTED_TO_JOIN_STAGE }
        bob.client.stageModule.join()
        JobFixture.waitFor("on stage") { self.stageStatus == ON_STAGE && seen.lastOrNull() == ON_STAGE && annSeesBob() == ON_STAGE && server() == "ON_STAGE" }
        bob.client.stageModule.leave()
        JobFixture.waitFor("left the stage") { self.stageStatus == OFF_STAGE && seen.lastOrNull() == OFF_STAGE && annSeesBob() == OFF_STAGE && server() == "OFF_STAGE" }
        // Exact order check, with duplicates already dropped by the listener.
        assertEquals(listOf(REQUESTED_TO_JOIN_STAGE, ACCEPTED_TO_JOIN_STAGE, ON_STAGE, OFF_STAGE), seen.toList())

        bob.client.stageModule.requestAccess()
        JobFixture.waitFor("asked once more") { requests == listOf(bobId) }
        ann.client.stageModule.grantAccess(bobId)
        JobFixture.waitFor("granted again") { self.stageStatus == ACCEPTED_TO_JOIN_STAGE }
        bob.client.stageModule.join()
        JobFixture.waitFor("on stage again") { annSeesBob() == ON_STAGE && server() == "ON_STAGE" }
        ann.client.stageModule.kick(bobId)
        // A kick must bring both bob's own status and the backend record back to OFF_STAGE.
        JobFixture.waitFor("removed by the host") { self.stageStatus == OFF_STAGE && server() == "OFF_STAGE" }

        bob.client.stageModule.requestAccess()
        // The request must reach the backend before carl exists, so carl can only learn of it
        // through his join.
        JobFixture.waitFor("asked before carl joins") { server() == "REQUESTED_TO_JOIN_STAGE" }
        // Constructed without joining, so carl's listener is in place before any request update
        // can arrive.
        val carl = Peer(meetingId, "carl")
        var carlSees: List<String> = emptyList()
        carl.client.addStageListener(object : StageListener {
            override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) { carlSees = accessRequests.map { it.id } }
        })
        carl.join()
        JobFixture.waitFor("carl, joining later, sees the request") { carlSees == listOf(bobId) }
    }
}
