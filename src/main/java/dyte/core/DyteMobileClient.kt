/*
 * Wraps one MeetingController, built from the given platform provider, behind the public client
 * API. Listener registration, listener removal and the module getters call the controller directly
 * on the caller's thread, and each getter asks the controller again on every read. Init, join,
 * leave and release are instead launched on the client's single-thread scope and return at once,
 * so their outcomes never come back as return values. Room event listeners go into two controller
 * registries, and removal clears both. Release closes the client thread when it ends.
 */
package dyte.core

import app.android.PlatformUtilsProvider
import app.controllers.MeetingController
import app.media.DyteMeetingInfo
import app.media.MeetingInfo
import app.media.RoomParticipants
import app.media.SelfParticipant
import chat2.ChatFeature
import chat2.DytePlugins
import chat2.DytePoll
import chat2.MeetingRecording
import chat2.MeetingStage
import chat2.LiveStreamFeature
import chat2.RoomMetaFeature
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import observability.DyteLogger
import listeners.ChatListener
import app.listeners.DataUpdateListener
import app.listeners.LiveStreamEventListener
import listeners.LiveStreamStateListener
import listeners.ParticipantEventsListener
import listeners.ParticipantListener
import listeners.PluginListener
import listeners.PollListener
import listeners.RecordingListener
import app.listeners.RoomEventListener
import listeners.StageListener

/**
 * Mobile SDK Client
 */
open class DyteMobileClient(dytePlatformUtilsProvider: PlatformUtilsProvider) {
    /**
     * Assigned once in init and never reassigned in the code shown; every method below delegates
     * to it.
     */
    private var core: MeetingController
    /**
     * One dedicated thread runs launched calls, so they start in the order they were made. A call
     * that suspends can let the next one run before it finishes. The scope holds a SupervisorJob, so
     * an exception escaping one launch is logged, and later launches still run.
     */
    private val clientContext = newSingleThreadContext("DyteMobileClient")
    /**
     * The handler sees only exceptions that escape a launched block; release catches its own, so
     * its failures are logged under a different tag instead.
     */
    private val scope = CoroutineScope(clientContext + SupervisorJob() + CoroutineExceptionHandler { _, e ->
        DyteLogger.errorWithException("DyteMobileClient::launch_error", e)
    })

    init {
        // Each client constructs its own controller from the provider it receives; the provider
        // itself is not kept as a field.
        core = MeetingController(dytePlatformUtilsProvider)
    }

    /**
     * Add and remove methods with expression bodies return whatever the controller registry's add
     * or remove returns; registration runs immediately, not on the client thread.
     */
    open fun addChatListener(chatEventsListener: ChatListener) = core.chatEvents().add(chatEventsListener)
    open fun addDataUpdateListener(dataUpdateListener: DataUpdateListener) = core.events().addDataUpdateListener(dataUpdateListener)
    open fun addLiveStreamListener(liveStreamEventsListener: LiveStreamEventListener) = core.events().addLiveStreamListener(liveStreamEventsListener)
    /**
     * A room listener is added to both roomEvents and the general events registry, so it is
     * reachable from either path; removeRoomEventListener undoes both.
     */
    open fun addRoomEventListener(roomEventListener: RoomEventListener) {
        core.roomEvents().add(roomEventListener)
        core.events().addRoomEventListener(roomEventListener)
    }

    open fun addParticipantListener(participantEventsListener: ParticipantEventsListener) = core.participantEvents()
        .add(participantEventsListener)

    open fun addPluginListener(pluginEventsListener: PluginListener) = core.pluginEvents().add(pluginEventsListener)
    open fun addPollListener(pollEventsListener: PollListener) = core.pollEvents().add(pollEventsListener)
    open fun addRecordingListener(recordingEventsListener: RecordingListener) = core.recordingEvents()
        .add(recordingEventsListener)

    open fun addSelfListener(selfEventsListener: LiveStreamStateListener) = core.selfEvents().add(selfEventsListener)
    open fun addStageListener(stageEventsListener: StageListener) = core.stageEvents().add(stageEventsListener)
    /**
     * Waitlist listeners use ParticipantListener, not the ParticipantEventsListener type used by
     * addParticipantListener, so one object cannot be passed to both unless it implements both.
     */
    open fun addWaitlistListener(waitlistEventsListener: ParticipantListener) = core.waitlistEvents()
        .add(waitlistEventsListener)

    /**
     * Each remove targets the same registry as its matching add; what happens when removing a
     * listener that was never added is left to the registry.
     */
    open fun removeChatListener(chatEventsListener: ChatListener) =
        core.chatEvents().remove(chatEventsListener)

    open fun removeDataUpdateListener(dataUpdateListener: DataUpdateListener) =
        core.events().removeDataUpdateListener(dataUpdateListener)

    open fun removeLiveStreamListener(liveStreamEventsListener: LiveStreamEventListener) =
        core.events().removeLiveStreamListener(liveStreamEventsListener)

    /**
     * Removes from both registries in the same order as the add, keeping room listeners consistent
     * across both.
     */
    open fun removeRoomEventListener(roomEventListener: RoomEventListener) {
        core.roomEvents().remove(roomEventListener)
        core.events().removeRoomEventListener(roomEventListener)
    }

    open fun removeParticipantListener(participantEventsListener: ParticipantEventsListener) =
        core.participantEvents().remove(participantEventsListener)

    open fun removePluginListener(pluginEventsListener: PluginListener) =
        core.pluginEvents().remove(pluginEventsListener)

    open fun removePollListener(pollEventsListener: PollListener) =
        core.pollEvents().remove(pollEventsListener)

    open fun removeRecordingListener(recordingEventsListener: RecordingListener) =
        core.recordingEvents().remove(recordingEventsListener)

    open fun removeSelfListener(selfEventsListener: LiveStreamStateListener) =
        core.selfEvents().remove(selfEventsListener)

    open fun removeStageListener(stageEventsListener: StageListener) =
        core.stageEvents().remove(stageEventsListener)

    open fun removeWaitlistListener(waitlistEventsListener: ParticipantListener) =
        core.waitlistEvents().remove(waitlistEventsListener)

    /**
     * Initializes the Module with dyteMeetingInfo.
     *
     */
    open fun initWithMeetingInfo(dyteMeetingInfo: DyteMeetingInfo) {
        // Returns before initMeeting runs; an exception from it is logged by the scope handler and
        // never reaches the caller.
        scope.launch {
            core.initMeeting(dyteMeetingInfo)
        }
    }

    /**
     * Initializes the Module with the given [MeetingInfo].
     */
    open fun initWithMeetingConfig(dyteMeetingInfo: MeetingInfo) {
        // Queued separately from initWithMeetingInfo, so calling both starts both initializations,
        // in call order, on the client thread.
        scope.launch {
            core.initMeetingWithConfig(dyteMeetingInfo)
        }
    }

    /**
     * Join the room.
     */
    open fun joinRoom() {
        // Calling this after an init method queues the join behind it; failures surface only
        // through the scope handler's log.
        scope.launch {
            core.joinRoom()
        }
    }

    /**
     * Leave the room.
     */
    open fun leaveRoom() {
        // Like joinRoom, it returns immediately; leaving is not awaited before a later release
        // starts.
        scope.launch {
            core.leaveRoom()
        }
    }
    /**
     * Releases the meeting; exceptions thrown while releasing are logged.
     */
    open fun release(onReleaseSuccess: () -> Unit, onReleaseFailed: (MeetingError) -> Unit) {
        // Failures here are caught and logged. The two callbacks are passed on to core. The
        // client thread is closed once release has run.
        scope.launch {
            // Which callback fires is left to core; if core throws, this block calls neither
            // callback and only logs the exception.
            try {
                core.release(onReleaseSuccess, onReleaseFailed)
            } catch (e: Exception) {
                DyteLogger.errorWithException("DyteMeeting::release_error", e)
            } finally {
                // Runs whether release returned or threw, so the dedicated thread is closed in
                // both cases.
                clientContext.close()
            }
        }
    }

    /**
     * Returns the meeting's [ChatFeature].
     */
    open val chatModule: ChatFeature
        get() = this.core.getChat()

    /**
     * Returns the meeting's [LiveStreamFeature].
     */
    open val liveStreamModule: LiveStreamFeature
        get() = this.core.getLiveStream()

    /**
     * Returns the meeting's [SelfParticipant].
     */
    open val selfModule: SelfParticipant
        get() = this.core.getSelfNodeState()

    /**
     * Returns the meeting's [RoomMetaFeature].
     */
    open val metaModule: RoomMetaFeature
        get() = this.core.getMeta()

    /**
     * Returns the meeting's [RoomParticipants].
     */
    open val participantsModule: RoomParticipants
        get() = this.core.getParticipants()

    /**
     * Returns the meeting's [DytePlugins].
     */
    open val pluginsModule: DytePlugins
        get() = this.core.getPlugins()

    /**
     * Returns the meeting's [DytePoll].
     */
    open val pollModule: DytePoll
        get() = this.core.getPoll()

    /**
     * Returns the meeting's [MeetingRecording].
     */
    open val recordingModule: MeetingRecording
        get() = this.core.getRecording()

    /**
     * Returns the meeting's [MeetingStage].
     */
    open val stageModule: MeetingStage
        get() = this.core.getStage()
}
