/*
 * Gives one meeting room's participant state and commands through the participant, host and
 * waitlist controllers. Commands such as broadcasting, mute-all, kick-all, cache toggles, paging,
 * the participant cap and clearing the speaker are queued on the single-task scope and return at
 * once. Most reads call the controllers directly on the caller's thread. The pinned participant is
 * the exception, since it is read on that scope. toMap gathers every read view into one map keyed
 * by view name.
 */
package app.media

import app.controllers.ParticipantController
import app.waitlist.WaitlistController
import chat2.MeetingParticipant
import chat2.WaitlistedParticipant
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class RoomParticipants(
    private val participantController: ParticipantController,
    private val hostController: HostController,
    private val waitlistController: WaitlistController,
) {

    /**
     * One task at a time runs every launch below, so queued controller calls run one at a time. Each
     * public method returns before its call runs.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Keeps list order and converts each participant with its own toMap, for the nested lists in
     * toMap.
     */
    private fun List<MeetingParticipant>.toParticipantMaps(): List<Map<String, Any?>> {
        return map { it.toMap() }
    }

    /**
     * Because the call runs later in the background, a controller exception is never thrown back
     * to the caller.
     */
    fun broadcastMessage(type: String, payload: Map<String, Any?>) {
        scope.launch {
            participantController.broadcastMessage(type, payload)
        }
    }

    fun disableAllAudio() {
        scope.launch {
            hostController.muteAllAudio(true)
        }
    }

    fun disableAllVideo() {
        scope.launch {
            hostController.muteAllVideo()
        }
    }

    fun disableCache() {
        scope.launch {
            participantController.disableCache()
        }
    }

    fun enableCache() {
        scope.launch {
            participantController.enableCache()
        }
    }

    fun setMaxParticipants(max: Int) {
        scope.launch { participantController.setMaxParticipants(max) }
    }

    fun clearActiveSpeaker() {
        scope.launch { participantController.onNoActiveSpeaker() }
    }

    /**
     * distinctBy keeps the first entry for each id. For example, ids [a, b, a] come back as [a,
     * b].
     */
    fun getActiveParticipants(): List<DyteJoinedMeetingParticipant> {
        return participantController.activeParticipants.getItems().distinctBy { it.id }
    }

    /**
     * Looks up the current speaker's id, then searches the joined list for it. The result is null
     * when there is no speaker or when the speaker is not among the joined participants.
     */
    fun getActiveSpeaker(): DyteJoinedMeetingParticipant? {
        return getJoinedParticipants().firstOrNull { it.id == participantController.getActiveSpeaker() }
    }

    fun getJoinedParticipants(): List<DyteJoinedMeetingParticipant> {
        return participantController.joinedParticipants.snapshot()
    }

    // Blocks the caller while the pinned participant is read on the room scope.
    fun getPinnedParticipant(): DyteJoinedMeetingParticipant? {
        return runBlocking {
            withContext(scope.coroutineContext) {
                participantController.getPinnedParticipant()
            }
        }
    }

    fun getScreenshares(): List<DyteJoinedMeetingParticipant> {
        return participantController.getScreenShareParticipants()
    }

    /**
     * Unlike getScreenshares, this wraps each participant in a fresh LocalParticipant copy.
     * Setting pinnedVideo on a copy therefore leaves the controller's own objects unchanged.
     */
    fun getScreenshareList(): List<LocalParticipant> {
        return participantController.getScreenShareParticipants().map { LocalParticipant.fromParticipant(it) }
    }

    fun getWaitlisted(): List<WaitlistedParticipant> {
        // Copies the waitlist into a new list, so later waitlist changes do not show in the
        // returned value.
        return waitlistController.waitlist.toList()
    }

    fun kickAll() {
        scope.launch {
            hostController.kickAll()
        }
    }

    fun setPage(page: Int) {
        // The check runs on the caller before anything is queued, so a negative page throws
        // immediately rather than inside the background task.
        if (page < 0) {
            throw IllegalArgumentException("page number cant be negative")
        }
        scope.launch {
            participantController.setPage(page)
        }
    }

    /**
     * Each entry is read separately, so the entries can reflect slightly different moments. The
     * pinned read blocks the caller. The "pinned" and "activeSpeaker" entries are null when
     * nothing matches.
     */
    fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["waitlisted"] = waitlistController.waitlist.toList().toParticipantMaps()
        map["joined"] = participantController.joinedParticipants.snapshot().toParticipantMaps()
        map["active"] = getActiveParticipants().toParticipantMaps()
        map["screenshares"] = participantController.getScreenShareParticipants().toParticipantMaps()
        map["pinned"] = getPinnedParticipant()?.toMap()
        map["activeSpeaker"] = getActiveSpeaker()?.toMap()
        map["grid"] = participantController.getPageState().toMap()
        return map
    }

}
