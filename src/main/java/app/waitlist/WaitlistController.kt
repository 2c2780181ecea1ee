/*
 * Keeps a local list of waitlisted participants and tells listeners whenever it changes.
 * Subclasses feed the list through addRequest, removeRequest and evictRequest, and implement
 * tryAccept and tryReject to carry out an accept or reject. acceptRequest and rejectRequest check
 * the self waitlist permission first and change the list only after a non-failure result. Events
 * emitted here go through the overridden emitEvent, so each change also pushes a fresh
 * RoomParticipants snapshot.
 */
package app.waitlist

import app.controllers.ParticipantController
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.model.Permissions
import chat2.WaitlistedParticipant
import chat2.ParticipantFlags
import dyte.core.Result
import events.EventEmitter
import events.RoomEventListener
import host.HostController
import kotlinx.coroutines.CoroutineScope
import listeners.ParticipantListener
import ra.JoinRoomModel
import observability.DyteLogger

abstract class WaitlistController(
    private val internalEventsEmitter: EventEmitter<RoomEventListener>,
    private val selfParticipant: SelfParticipant,
    protected val scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val hostController: HostController
) : EventEmitter<ParticipantListener>(), RoomEventListener {



    /**
     * addRequest skips ids that are already present, so entries added through it stay unique by
     * id.
     */
    open val waitlist = ArrayList<WaitlistedParticipant>()

    protected val selfInfo: Permissions = selfParticipant.permissions
    protected val logger = DyteLogger

    /**
     * A null name or picture becomes an empty string; every other field gets a fixed default.
     */
    protected fun addRequest(id: String, name: String?, picture: String?) {
        val participant = WaitlistedParticipant(
            id = id,
            name = name ?: "",
            picture = picture ?: "",
            customParticipantId = null,
            isPinned = false,
            waitlistedAt = null,
            flags = ParticipantFlags(false, false, false),
            preset = "",
            participantController = participantController,
            waitlistController = this,
            scope = scope
        )

        // A repeated id does nothing and fires no join event, so a duplicate join message for the
        // same peer has no effect.
        if (waitlist.none { it.id == participant.id }) {
            waitlist.add(participant)
            emitEvent { it.onWaitListParticipantJoined(participant) }
        }
    }

    /**
     * Differs from evictRequest only in the event it fires: accepted here, closed there. An
     * unknown id returns silently.
     */
    protected fun removeRequest(peerId: String) {
        val participant = waitlist.find { it.id == peerId } ?: return

        waitlist.remove(participant)
        emitEvent { it.onWaitListParticipantAccepted(participant) }
    }

    protected fun evictRequest(peerId: String) {
        val participant = waitlist.find { it.id == peerId } ?: return

        waitlist.remove(participant)
        emitEvent { it.onWaitListParticipantClosed(participant) }
    }

    /** The room join as the room-node waitlist hears it. */
    open fun onRoomJoined(webSocketJoinRoomModel: JoinRoomModel) {}

    /**
     * Forwards the websocket room join to onRoomJoined, which does nothing unless a subclass
     * overrides it.
     */
    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) = onRoomJoined(webSocketJoinRoomModel)

    internal open suspend fun acceptRequest(participant: WaitlistedParticipant) {
        // Without waitlist permission the call only logs, so the participant stays listed and no
        // request is attempted.
        if (!selfInfo.waitlistPermission.isAllowed) {
            logger.debug("WaitlistController::acceptWaitlistedRequest::self cannot accept request")
            return
        }

        // If the accept fails, the participant stays in the waitlist and no event fires. On
        // success, listeners get onWaitListParticipantAccepted, the same event as removeRequest.
        val result = tryAccept(participant)
        // Any result that is not a Failure counts as success.
        if (result is Result.Failure) {
            logger.errorWithException(
                "WaitlistController::acceptWaitlistedRequest::failed for ${participant.id}",
                result.value
            )
        } else {
            waitlist.remove(participant)
            emitEvent { it.onWaitListParticipantAccepted(participant) }
        }
    }

    internal open suspend fun rejectRequest(participant: WaitlistedParticipant) {
        if (!selfInfo.waitlistPermission.isAllowed) {
            logger.debug("WaitlistController::rejectWaitlistedRequest::self cannot reject request")
            return
        }

        // A failed reject leaves the participant waitlisted. Only a successful one removes it and
        // emits onWaitListParticipantRejected.
        val result = tryReject(participant)
        if (result is Result.Failure) {
            logger.errorWithException(
                "WaitlistController::rejectWaitlistedRequest::failed for ${participant.id}",
                result.value
            )
        } else {
            waitlist.remove(participant)
            emitEvent { it.onWaitListParticipantRejected(participant) }
        }
    }


    /**
     * Subclasses return a Failure carrying the exception that acceptRequest logs.
     */
    protected abstract suspend fun tryAccept(participant: WaitlistedParticipant): Result<Unit, Exception>

    protected abstract suspend fun tryReject(participant: WaitlistedParticipant): Result<Unit, Exception>

    /**
     * Callers change the list before emitting, so the RoomParticipants snapshot built here already
     * reflects the change.
     */
    override fun emitEvent(event: (ParticipantListener) -> Unit) {
        // This controller's own listeners are notified first, then the participant controller's
        // listeners get the update.
        super.emitEvent(event)
        participantController.emitEvent {
            it.sendParticipantsUpdate(
                RoomParticipants(
                    participantController,
                    hostController,
                    this@WaitlistController
                )
            )
        }
    }

}
