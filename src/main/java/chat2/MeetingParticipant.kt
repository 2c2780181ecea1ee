/*
 * Holds one meeting participant's profile and media state. Setting audio or video enabled stores
 * the flag and emits an update through the shared participant controller, which also keeps this
 * participant's update listeners. Stage status is a plain stored value, and changing it emits no
 * event.
 */
package chat2

import app.controllers.ParticipantController
import app.controllers.StageStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import listeners.ParticipantUpdateListener

abstract class MeetingParticipant internal constructor(
    open val id: String,
    open val userId: String,
    open val name: String,
    open val picture: String?,
    open val isHost: Boolean,
    open val clientSpecificId: String?,
    open val flags: ParticipantFlags,
    private val presetName: String,
    internal val participantController: ParticipantController,
) {
    private var audioEnabled = false
    private var videoEnabled = false

    var stageStatusValue = StageStatus.OFF_STAGE
    /**
     * Read-only views of the same flags; reading them never emits.
     */
    val hasAudioEnabled: Boolean
        get() = audioEnabled
    val hasVideoEnabled: Boolean
        get() = videoEnabled
    /**
     * Subclasses may override this; the base setter only writes stageStatusValue, which can also
     * be set directly.
     */
    open var stageStatus: StageStatus
        get() = stageStatusValue
        set(value) {
            stageStatusValue = value
        }

    /**
     * Each participant runs its work one task at a time on a shared pool, so work launched here runs in order.
     */
    protected val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    // Listeners receive the stored value, read when the event is delivered
    var isAudioEnabled: Boolean
        get() = audioEnabled
        set(value) {
            audioEnabled = value
            // Emits on every set, even when the value is unchanged.
            participantController.emitEvent { it.sendAudioUpdate(audioEnabled, this) }
        }

    var isVideoEnabled: Boolean
        get() = videoEnabled
        set(value) {
            videoEnabled = value
            participantController.emitEvent { it.sendVideoUpdate(videoEnabled, this) }
        }

    fun addUpdateListener(participantUpdateListener: ParticipantUpdateListener) {
        participantController.addParticipantUpdateListener(this, participantUpdateListener)
    }

    /**
     * Registers exactly as addUpdateListener does.
     */
    fun addStateListener(participantUpdateListener: ParticipantUpdateListener) {
        participantController.addParticipantUpdateListener(this, participantUpdateListener)
    }

    /**
     * Removes the update listeners the controller holds for this participant; nothing is emitted.
     */
    fun notifyUpdate() {
        participantController.removeParticipantUpdateListeners(this)
    }

    /**
     * Builds a fresh map on each call; flags are nested as their own map, and stage status is
     * stored as its string form.
     */
    open fun toMap(): Map<String, Any?> = HashMap<String, Any?>().apply {
        this["id"] = id
        this["userId"] = userId
        this["name"] = name
        this["picture"] = picture
        this["isHost"] = isHost
        this["clientSpecificId"] = clientSpecificId
        this["flags"] = flags.toMap()
        this["audioEnabled"] = isAudioEnabled
        this["videoEnabled"] = isVideoEnabled
        this["stageStatus"] = stageStatus.toString()
    }
}
