/*
 * Keeps a host's waitlist in step with host events, and reacts when the local participant's own
 * waitlist request is accepted or rejected. On construction it collects the socket handler's
 * host-event flow in the given scope and attaches a WaitlistListener to the subscription slot.
 * Request snapshots are diffed against the inherited waitlist by syncWaitlist, and a joined peer's
 * request is removed. On room join, a participant with waitlist permission clears the list and
 * refills it from a fetch. Accept and reject forward the participant's user id to the socket
 * handler.
 */
package waitlist

import app.controllers.ParticipantController
import events.EventEmitter
import events.RoomEventListener
import app.media.SelfParticipant
import app.media.WaitListStatus
import dyte.core.Result
import ra.JoinRoomModel
import app.waitlist.SubscriberSlot
import app.waitlist.WaitlistController
import chat2.WaitlistedParticipant
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import observability.DyteLogger

internal class HiveWaitlistController(
    private val waitlistHostSocketHandler: WaitlistHostSocketHandler,
    private val waitlistSubscription: SubscriberSlot,
    internalEventsEmitter: EventEmitter<RoomEventListener>,
    selfParticipant: SelfParticipant,
    scope: CoroutineScope,
    participantController: ParticipantController,
    hostController: HostController,
) : WaitlistController(
    internalEventsEmitter,
    selfParticipant,
    scope,
    participantController,
    hostController,
) {
    private val subscriber =
        WaitlistListener(
            selfParticipant = selfParticipant,
            internalEventsEmitter = internalEventsEmitter,
            controller = this,
        )

    /**
     * Collection starts in the constructor, so events are handled from creation onward; the
     * listener is attached here once and detaches itself after its first accept or reject
     * callback.
     */
    init {
        waitlistHostSocketHandler
            .hostEvents()
            .onEach { event -> handleEvent(event) }
            .launchIn(scope)
        waitlistSubscription.attach(subscriber)
    }

    /**
     * Requests carries a full snapshot to diff, while ParticipantJoined drops only the request of
     * the peer that has now entered the room.
     */
    private fun handleEvent(event: HostEvent) {
        when (event) {
            is HostEvent.Requests -> {
                syncWaitlist(event.participants)
            }

            is HostEvent.ParticipantJoined -> {
                removeRequest(event.peerId)
            }
        }
    }

    // Evicts waitlisted participants missing from the snapshot and adds the new ones.
    private fun syncWaitlist(requests: List<waitlist.Participant>) {
        // Existing entries are keyed by userId and incoming ones by peerId, so an entry matches a
        // request when its userId equals the peerId. Example: existing {a, b} and incoming {b, c}
        // evicts a, adds c and leaves b untouched. Duplicate peerIds in a snapshot collapse to the
        // last one.
        val existing = waitlist.associateBy { it.userId }
        val incoming = requests.associateBy { it.peerId }

        val removed = existing.values.filter { it.userId !in incoming }
        removed.forEach { evictRequest(it.id) }

        val added = incoming.values.filter { it.peerId !in existing }
        added.forEach { addRequest(it.peerId, it.displayName, it.avatarUrl) }
    }

    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        super.onWebSocketJoinRoom(webSocketJoinRoomModel)
        // Participants without waitlist permission keep the list untouched and skip the fetch.
        if (!selfInfo.waitlistPermission.isAllowed) return
        // runBlocking waits for the fetch, so the list is rebuilt before this method returns.
        // Because the list is cleared first, the sync adds every fetched entry. A failed fetch is
        // logged and leaves the list empty.
        runBlocking(scope.coroutineContext) {
            waitlist.clear()
            try {
                val response = waitlistHostSocketHandler.getWaitlistedParticipants()
                syncWaitlist(response)
            } catch (e: Exception) {
                logger.errorWithException(
                    "WaitlistController::onRoomJoined::failed to get waitlisted participants",
                    e
                )
            }
        }
    }

    /**
     * The single user id is wrapped in a list, and the handler's result is returned to the caller
     * unchanged.
     */
    override suspend fun tryAccept(participant: WaitlistedParticipant): Result<Unit, Exception> {
        return waitlistHostSocketHandler.acceptWaitlistedParticipant(listOf(participant.userId))
    }

    override suspend fun tryReject(participant: WaitlistedParticipant): Result<Unit, Exception> {
        return waitlistHostSocketHandler.rejectWaitlistedParticipant(listOf(participant.userId))
    }

    /**
     * Each outcome sets the self status, notifies self listeners, emits internal events and then
     * detaches this listener, so later accept or reject messages no longer reach it.
     */
    class WaitlistListener(
        private val selfParticipant: SelfParticipant,
        private val internalEventsEmitter: EventEmitter<RoomEventListener>,
        private val controller: HiveWaitlistController,
    ): SubscriberSlot.SubscriberCallbacks {

        override fun onOpen() {
            DyteLogger.info("WaitlistController::onWaitingRequestAccepted::")
            selfParticipant.waitListStatus = WaitListStatus.ACCEPTED
            selfParticipant.selfController.notifyListeners { it.onWaitListStatusUpdated(WaitListStatus.ACCEPTED) }
            internalEventsEmitter.emitEvent { it.onRetry() }
            internalEventsEmitter.emitEvent { it.onDestroy() }
            controller.waitlistSubscription.detach(this)

        }
        override fun onClose() {
            DyteLogger.info("WaitlistController::onWaitingRequestRejected::")
            selfParticipant.waitListStatus = WaitListStatus.REJECTED
            selfParticipant.selfController.notifyListeners { it.onWaitListStatusUpdated(WaitListStatus.REJECTED) }
            internalEventsEmitter.emitEvent { it.onWaitlistEntryRejected() }
            controller.waitlistSubscription.detach(this)
        }
    }
}
