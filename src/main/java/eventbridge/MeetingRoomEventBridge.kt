/*
 * Maps room lifecycle callbacks (init, connect, join, leave, reconnect and meeting end) to events
 * on the room sink. Every override first runs the RoomEventListener implementation through a
 * qualified super call, then clears the one shared builder, sets an event name and dispatches.
 * Join and leave completion also pause and resume the UrlLauncher. Init completion sends the self
 * peer map as an active tab update before the init completed event. Failures send only the
 * exception's message.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.bridge.DyteMeetingBridge
import app.bridge.ParticipantMapper
import app.bridge.UrlLauncher
import app.media.ActiveTabType
import spotlight.ActiveTab
import app.listeners.RoomEventListener

class MeetingRoomEventBridge(
    private val dyteRoomSink: EventSink,
    private val dyteClient: DyteMeetingBridge,
) : RoomEventListener {
    /**
     * All overrides share this builder; each resets it with clear() before naming the next event.
     */
    private val builder = ArgsBuilder()
    /**
     * Created once per bridge and driven only by the join and leave completion callbacks.
     */
    private val roomHelper: UrlLauncher = UrlLauncher()

    override fun sendRoomLeaveCompleted() {
        super<RoomEventListener>.sendRoomLeaveCompleted()
        // Leaving resumes the launcher, the reverse of the pause issued when the join completes.
        roomHelper?.onResume()
        builder.clear().setName("onMeetingRoomLeaveCompleted").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendConnectionFailed() {
        super<RoomEventListener>.sendConnectionFailed()
        builder.clear().setName("onMeetingRoomConnectionFailed").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendInitCompleted() {
        super<RoomEventListener>.sendInitCompleted()
        // The first event reuses the name onActiveTabUpdate, but its activeTab value comes from
        // getSelfPeerMap rather than from an ActiveTab.
        builder.clear().setName("onActiveTabUpdate").setArgs(
            hashMapOf(
                "activeTab" to dyteClient.getSelfPeerMap()
            )
        ).also {
            dyteRoomSink.dispatch(
                builder.build()
            )
        }
        // This event is sent second, after the active tab event, so the builder is cleared again
        // and the init event goes out with no arguments.
        builder.clear().setName("onMeetingInitCompleted").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendRoomJoinCompleted() {
        super<RoomEventListener>.sendRoomJoinCompleted()
        // Joining pauses the launcher; it stays paused until sendRoomLeaveCompleted resumes it.
        roomHelper?.onPause()
        builder.clear().setName("onMeetingRoomJoinCompleted").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendReconnecting() {
        super<RoomEventListener>.sendReconnecting()
        builder.clear().setName("onReconnectingToMeetingRoom").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendInitFailed(exception: Exception) {
        super<RoomEventListener>.sendInitFailed(exception)
        // exception.message can be null, in which case the exception key maps to null.
        builder.clear().setName("onMeetingInitFailed").setArgs(
            hashMapOf(
                "exception" to exception.message
            )
        ).also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendTabEvent(
        id: String,
        tabType: ActiveTabType,
    ) {
        // Tab events only run the interface implementation; nothing is dispatched to the sink.
        super<RoomEventListener>.sendTabEvent(id, tabType)
    }

    override fun sendConnecting() {
        super<RoomEventListener>.sendConnecting()
        builder.clear().setName("onConnectingToMeetingRoom").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendInitStarted() {
        super<RoomEventListener>.sendInitStarted()
        builder.clear().setName("onMeetingInitStarted").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendDisconnected() {
        super<RoomEventListener>.sendDisconnected()
        builder.clear().setName("onDisconnectedFromMeetingRoom").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendRoomLeaveStarted() {
        super<RoomEventListener>.sendRoomLeaveStarted()
        builder.clear().setName("onMeetingRoomLeaveStarted").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendRoomJoinStarted() {
        super<RoomEventListener>.sendRoomJoinStarted()
        builder.clear().setName("onMeetingRoomJoinStarted")
            .also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendConnected() {
        super<RoomEventListener>.sendConnected()
        builder.clear().setName("onConnectedToMeetingRoom").also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendActiveTabUpdate(activeTab: ActiveTab) {
        super.sendActiveTabUpdate(activeTab)
        // ParticipantMapper.toMap converts the active tab here; init uses the same event name with
        // the self peer map instead.
        builder.clear().setName("onActiveTabUpdate").setArgs(
            hashMapOf(
                "activeTab" to ParticipantMapper.toMap(activeTab)
            )
        ).also { dyteRoomSink.dispatch(builder.build()) }

    }

    override fun sendRoomJoinFailed(exception: Exception) {
        super.sendRoomJoinFailed(exception)
        // As with init failure, only the message is sent, and it may be null.
        builder.clear().setName("onMeetingRoomJoinFailed").setArgs(
            hashMapOf(
                "exception" to exception.message
            )
        ).also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendReconnectionFailed() {
        super.sendReconnectionFailed()
        builder.clear().setName("onMeetingRoomReconnectionFailed")
            .also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendMeetingEnded() {
        super.sendMeetingEnded()
        builder.clear().setName("onMeetingEnded")
            .also { dyteRoomSink.dispatch(it.build()) }
    }

    override fun sendReconnected() {
        super.sendReconnected()
        builder.clear().setName("onReconnectedToMeetingRoom")
            .also { dyteRoomSink.dispatch(it.build()) }
    }
}
