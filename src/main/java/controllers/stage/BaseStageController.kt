package controllers.stage

import app.media.SelfParticipant
import events.EventEmitter
import events.RoomEventListener
import kotlinx.coroutines.CoroutineScope
import listeners.StageListener

/**
 * What both stage controllers offer: the self peer's requests to join the stage, the host's
 * answers to others' requests, and joining, leaving and removing from the stage. The room join
 * reaches it through onWebSocketJoinRoom; start registers its socket listeners.
 */
abstract class BaseController(
    protected val selfParticipant: SelfParticipant,
    internal val scope: CoroutineScope,
) : RoomEventListener {
    internal val stageListeners = EventEmitter<StageListener>()

    fun addListener(listener: StageListener) = stageListeners.addListener(listener)
    fun removeListener(listener: StageListener) = stageListeners.removeListener(listener)

    /** Tells every stage listener. */
    protected fun emitEvent(event: StageListener.() -> Unit) = stageListeners.emitEvent { it.event() }

    abstract fun start()
    abstract suspend fun requestAccess()
    abstract suspend fun cancelRequestAccess()
    abstract suspend fun grantAccess(peerId: String)
    abstract suspend fun grantAccessAll()
    abstract suspend fun denyAccess(peerId: String)
    abstract suspend fun denyAccessAll()
    abstract suspend fun join()
    abstract suspend fun leave()
    abstract suspend fun kick(peerId: String)

    /** Removes every other peer on the stage, one kick each. */
    suspend fun kickAll() = selfParticipant.participantController.joinedParticipants
        .filterItems { it.id != selfParticipant.id && it.stageStatus == app.controllers.StageStatus.ON_STAGE }
        .forEach { kick(it.id) }
}
