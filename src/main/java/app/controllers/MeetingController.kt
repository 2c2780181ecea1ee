/*
 * Builds the meeting's controllers and runs the meeting through init, join, leave and release.
 * Init reads the participant and room data over REST. It then builds one of two families of
 * controllers: socket-service ones for a hive meeting, room-node ones otherwise. Listeners added
 * before init wait in holding emitters and are copied into each controller once it is built, after
 * which the event accessors return the controllers themselves. A join needs a completed init and a
 * Connected state from the socket service. Room events then fan out through the internal emitter
 * to stage, waitlist, polls, recording and, in a hive meeting, the hive controller.
 */
package app.controllers

import app.android.PlatformUtilsProvider
import app.api.ApiClient
import app.media.DyteMeetingInfo
import app.media.MeetingInfo
import app.media.ViewType
import app.net.ClientState
import app.room.RoomController
import app.socket.EventListener
import app.socket.SockratesSocketService
import dyte.core.MeetingError
import dyte.core.ErrorCode
import dyte.core.MeetingIdExtractor
import events.EventEmitter
import events.RoomEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.socket2.DefaultSocketHandler
import chat2.LiveStreamFeature
import chat2.RoomMetaFeature
import events.ThreadSafeListenerMap
import host.HostController
import host.HostRoomNodeController
import host.HostSocketServiceController
import listeners.ParticipantEventsListener
import ma.SocketServiceRoomSocketHandler
import middleware.MediaHive
import permissions.SelfHostPermissions
import chat2.ParticipantFlags
import socket.RoomNodeSocket
import app.middleware.MediaUtils
import app.plugin.PluginsController
import chat.ChatController
import chat.DyteChatFactory
import chat2.ChatFeature
import chat2.MeetingRecording
import chat2.MeetingStage
import chat2.DytePlugins
import featureflag.FeatureFlagProvider
import featureflag.FlagsmithService
import io.evbenor.core.network.models.PrivateChatPreset
import app.api.HttpClientHolder
import io.ktor.client.plugins.HttpTimeout
import listeners.ChatListener
import listeners.PluginListener
import plugins.PluginsFactory
import analytics.Environment
import app.api.ApiClient2
import listeners.ParticipantUpdateListener
import app.middleware.NoOpMiddlewareListener
import app.model.ParticipantInfo
import app.polls.PollsController
import app.polls.RoomNodePollsController
import app.polls.SocketServicePollsController
import app.socket2.DefaultHiveSFUSocketHandler
import app.waitlist.WaitlistController
import callstats.CallStats
import callstats.events.PeerMetaData
import config.AuthPayload
import chat2.DytePoll
import controllers.stage.BaseController
import controllers.stage.StageRoomNodeController
import controllers.stage.StageSocketServiceController
import io.evbenor.core.media.DyteHive
import listeners.ParticipantListener
import listeners.PollListener
import listeners.StageListener
import spotlight.HiveSpotlightController
import spotlight.RoomNodeSpotlightController
import spotlight.SpotlightController
import waitingroom.roomnode.RoomNodeWaitlistController
import waitlist.HiveWaitlistController
import waitlist.SocketWaitlistSubscription
import waitlist.WaitlistHostSocketHandler
import app.listeners.RoomNodeEventListener
import ra.JoinRoomModel
import socket.SocketIoMessageParser
import socket.MessageParser
import listeners.LiveStreamStateListener
import listeners.RecordingListener
import observability.DyteLogger
import socket.RoomNodeSocketService
import room.SdpGroup

/**
 * The container of the meeting: builds every controller, hands each the container, and runs
 * init, join, leave and release.
 */
internal class MeetingController(
    private val platformUtilsProvider: PlatformUtilsProvider
) : MeetingComponents, MeetingActions, RoomController {
    /**
     * Reports an init failure. Only the MeetingError half of the pair reaches the callback; the
     * exception travels in the pair but is not passed on. A null callback makes notify do nothing.
     */
    class DoInitFailureNotifier(
        private val onFailure: ((MeetingError) -> Unit)?,
        private val result: Pair<Exception, MeetingError>
    ) {
        /**
         * A no-argument method named notify would clash on the JVM with the final Object.notify,
         * so it is exported under another JVM name; every notifier in this class does the same.
         */
        @JvmName("notifyNow")
        fun notify() {
            onFailure?.invoke(result.second)
        }
    }

    /**
     * Calls the init success callback on the caller's thread, or does nothing when the callback is
     * null.
     */
    class DoInitCompletedNotifier(
        private val onSuccess: (() -> Unit)?
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onSuccess?.invoke()
        }
    }

    /**
     * joinRoom uses this when no init has ever started. It reports Unknown_Error, with the join
     * error handler as its callback.
     */
    class DoInitUnknownErrorNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Unknown_Error))
        }
    }

    /**
     * joinRoom negates this test, so the connection flow is read until the first Connected state
     * and every other state is skipped.
     */
    class JoinRoomStateCheck {
        // True while the client has not yet reached the connected state.
        fun check(
            state: ClientState
        ): Boolean {
            return state != ClientState.Connected
        }
    }

    /**
     * Sent when the auth token yields no meeting id, before any REST call is made.
     */
    class InitInvalidTokenNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Invalid_Auth_Token))
        }
    }

    /**
     * joinRoom uses this when an init ran but did not complete, so the join fails with
     * Meeting_Init_Failed.
     */
    class InitMeetingFailedNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }

    /**
     * Wraps a join failure callback as a function. Each failure starts a coroutine in a fresh main
     * scope, so the callback runs on the main thread after invoke returns. A null callback starts
     * nothing.
     */
    class JoinRoomErrorHandler(
        private val onFailure: ((MeetingError) -> Unit)?
    ) : (MeetingError) -> Unit {
        override fun invoke(dyteError: MeetingError) {
            onFailure?.let {
                MainScope().launch {
                    it.invoke(dyteError)
                }
            }
        }
    }

    /**
     * Join success hook. It posts the caller's callback to the main thread, then reports the join
     * to call stats on the calling thread without waiting for that post.
     */
    class RoomJoinedCallback(
        private val onRoomJoined: (() -> Unit)?,
        private val controller: MeetingController
    ) : () -> Unit {
        override fun invoke() {
            onRoomJoined?.let {
                MainScope().launch {
                    it.invoke()
                }
            }

            // Runs whether or not a callback was given, so call stats hear of every successful
            // join.
            controller.initCallStats()
        }
    }

    class DoInitMeetingFailedNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }

    /**
     * Bridges socket service state changes into connectionStateFlow. The listener returns without
     * waiting for the emit, and with replay 1 the flow keeps the newest state for a later join.
     */
    class ConnectionStateForwarder(
        private val controller: MeetingController
    ) : EventListener {
        override fun onEvent(newState: ClientState) {
            controller.scope.launch {
                controller.connectionStateFlow.emit(newState)
            }
        }
    }

    /**
     * Passed to the permission request as one of its two outcome callbacks; both of these objects
     * only log.
     */
    object NoPermissionsLogger : () -> Unit {
        override fun invoke() {
            DyteLogger.info("we do not have access to audio/video permissions")
        }
    }

    object BothPermissionsGrantedLogger : () -> Unit {
        override fun invoke() {
            DyteLogger.info("both audio and video platform permissions are granted")
        }
    }

    /**
     * Unlike the init notifiers, this and JoinChatRoomNotifier take a non-null callback, so notify
     * always calls it.
     */
    class JoinChatRoomErrorNotifier(
        private val onFailure: (MeetingError) -> Unit
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onFailure(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }


    class JoinChatRoomNotifier(
        private val onSuccess: () -> Unit
    ) {
        @JvmName("notifyNow")
        fun notify() {
            onSuccess()
        }
    }

    /**
     * Init, join, leave and release run here one at a time, in call order.
     */
    @get:JvmName("scopeValue")
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    // The socket service's last state stays in the flow, for a join that comes after it.
    val connectionStateFlow = MutableSharedFlow<ClientState>(replay = 1)
    /**
     * Internal room events fan out from here. During init the stage, the waitlist, a polls loader,
     * the recording controller when it listens and, in a hive meeting, the hive controller are
     * added to it, and the event controller's room-joined event is relayed into it.
     */
    internal val internalEmitter = EventEmitter<RoomEventListener>()
    /**
     * Core events from the controllers. The flow has no replay and no buffer, so an emit suspends
     * until the collector started in init takes it, and an event emitted while there is no
     * collector is dropped.
     */
    private val eventEmitter = MutableSharedFlow<CoreEvent>()
    /**
     * Lenient decoding shared by the hive controller and its socket handler: unknown keys in
     * socket payloads are skipped instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One parser instance serves the chat feature, the plugins feature and
     * getSocketIoMessageParser.
     */
    private val messageParser = MessageParser()

    /**
     * These controllers are built together with the container, so they exist before init, unlike
     * the lateinit ones below.
     */
    @get:JvmName("metaControllerValue")
    val metaController = MetaController()
    @get:JvmName("selfControllerValue")
    val selfController = SelfController(this)
    private val eventController = EventController(this)
    private val permissionController = PermissionController(this)
    internal val socketController = SocketController(this)
    private val mediaSoupController = MediaSoupController(this)

    /**
     * Set during init to the client rebuilt with the organization id. Reading it before then
     * throws UninitializedPropertyAccessException, as does reading any lateinit here before init
     * assigns it.
     */
    internal lateinit var apiClient: ApiClient
        private set
    @get:JvmName("sockratesSocketServiceValue")
    lateinit var sockratesSocketService: SockratesSocketService
        private set
    @get:JvmName("roomNodeSocketServiceValue")
    lateinit var roomNodeSocketService: RoomNodeSocketService
        private set
    @get:JvmName("participantControllerValue")
    lateinit var participantController: ParticipantController
        private set
    private lateinit var hostController: HostController
    private lateinit var roomParticipants: RoomParticipants
    private lateinit var liveStreamController: LiveStreamController
    private lateinit var recordingController: RecordingController
    private lateinit var roomSession: RoomSession
    /**
     * Stays null in a room-node meeting. Only a hive meeting's buildFeatures sets it, so
     * getMediaController throws in a room-node meeting even after init.
     */
    private var mediaController: MediaHive? = null
    private lateinit var waitlistController: WaitlistController
    private lateinit var stageController: BaseController
    private lateinit var pollsController: PollsController
    private lateinit var spotlightController: SpotlightController
    private lateinit var chatFeature: ChatFeature
    private lateinit var recording: MeetingRecording
    private lateinit var stage: MeetingStage
    private lateinit var poll: DytePoll
    /**
     * Built at construction, so getLiveStream works before init.
     */
    private val liveStream = LiveStreamFeature(this)
    private lateinit var callStats: CallStats
    private lateinit var plugins: DytePlugins
    private val featureFlagProvider = FlagsmithService("", HttpClientHolder().client.config { install(HttpTimeout) })
    /**
     * Init sets this from the room data's useHive. Every choice between a socket-service and a
     * room-node controller reads it.
     */
    private var isHiveMeeting = false
    /**
     * Set true only at the end of a successful init and set false by release. While it is false,
     * joinRoom refuses to join and release skips the recording cleanup.
     */
    private var initialized = false
    // The call that runs the latest init; a join waits for it.
    private var initJob: Job? = null

    // Listeners added before init are kept here and handed to the controllers init builds.
    private val recordingListeners = EventEmitter<RecordingListener>()
    private val roomListeners = EventEmitter<app.listeners.RoomEventListener>()
    private val participantListeners = EventEmitter<ParticipantEventsListener>()
    private val waitlistListeners = EventEmitter<ParticipantListener>()
    private val pollListeners = EventEmitter<PollListener>()
    private val chatListeners = EventEmitter<ChatListener>()
    private val pluginListeners = EventEmitter<PluginListener>()
    private val stageListeners = EventEmitter<StageListener>()

    /**
     * The core-event collector runs on the serial scope for the controller's whole life, so
     * onCoreEvent handles one event at a time.
     */
    init {
        eventEmitter.onEach { onCoreEvent(it) }.launchIn(scope)
    }

    override fun getPlatformUtilsProvider(): PlatformUtilsProvider = platformUtilsProvider
    override fun getEventEmitter(): MutableSharedFlow<CoreEvent> = eventEmitter
    override fun getInternalEmitter(): EventEmitter<RoomEventListener> = internalEmitter
    override fun getApiClient(): ApiClient2 = apiClient
    override fun getSockratesSocketService(): SockratesSocketService = sockratesSocketService
    override fun getRoomNodeSocketService(): RoomNodeSocketService = roomNodeSocketService
    /**
     * The room-node socket service also serves as the RoomNodeSocket.
     */
    override fun getRoomNodeSocket(): RoomNodeSocket = roomNodeSocketService
    override fun getSocketIoMessageParser(): SocketIoMessageParser = messageParser
    override fun getMeetingPermissions(): MeetingPermissions = permissionController
    override fun getSelfController(): SelfController = selfController
    override fun getMetaController(): MetaController = metaController
    override fun getEventController(): EventController = eventController
    override fun getMeetingListener(): MeetingListener = eventController
    override fun getLiveStreamController(): LiveStreamController = liveStreamController
    override fun getRoomSession(): RoomSession = roomSession
    override fun getParticipantController(): ParticipantController = participantController
    override fun getRoomParticipants(): RoomParticipants = roomParticipants
    override fun getStageController(): BaseController = stageController
    /**
     * Reading this, getPluginsController, or any getter for a feature built in init throws until
     * init has built that feature.
     */
    override fun getChatController(): ChatController = chatFeature.chatController
    override fun getPluginsController(): PluginsController = plugins.pluginsController
    override fun getFeatureFlagProvider(): FeatureFlagProvider = featureFlagProvider
    override fun getMediaController(): MediaHive = mediaController ?: error("No media session before init")
    override fun getScope(): CoroutineScope = scope
    override fun getMediaSoupController(): ControllerInterface2 = mediaSoupController
    override fun getVideoController(): MediaUtils = platformUtilsProvider.mediaUtils as MediaUtils

    fun events(): MeetingListener = eventController
    /**
     * Room listeners hear here what does not pass through the event controller: the tab the room
     * is shown.
     */
    fun roomEvents(): EventEmitter<app.listeners.RoomEventListener> = roomListeners
    fun selfEvents(): EventEmitter<LiveStreamStateListener> = selfController
    /**
     * Before init this returns the holding emitter, and init copies its listeners into the
     * controller. After that it returns the controller itself, so a listener added before or after
     * init ends up on the controller. The accessors below work the same way.
     */
    fun recordingEvents(): EventEmitter<RecordingListener> =
        if (::recordingController.isInitialized) recordingController else recordingListeners
    fun participantEvents(): EventEmitter<ParticipantEventsListener> =
        if (::participantController.isInitialized) participantController else participantListeners

    fun waitlistEvents(): EventEmitter<ParticipantListener> =
        if (::waitlistController.isInitialized) waitlistController else waitlistListeners
    /**
     * For stage, the controller's own listener emitter is returned, not the controller.
     */
    fun stageEvents(): EventEmitter<StageListener> =
        if (::stageController.isInitialized) stageController.stageListeners else stageListeners
    fun pollEvents(): EventEmitter<PollListener> =
        if (::pollsController.isInitialized) pollsController else pollListeners
    /**
     * These four getters throw UninitializedPropertyAccessException until init has built the
     * feature they return.
     */
    fun getPoll(): DytePoll = poll
    fun getChat(): ChatFeature = chatFeature
    fun getRecording(): MeetingRecording = recording
    fun getStage(): MeetingStage = stage
    fun chatEvents(): EventEmitter<ChatListener> =
        if (::chatFeature.isInitialized) chatFeature.chatController else chatListeners
    fun getPlugins(): DytePlugins = plugins
    fun pluginEvents(): EventEmitter<PluginListener> =
        if (::plugins.isInitialized) plugins.pluginsController else pluginListeners

    fun getSelfNodeState(): SelfParticipant = selfController.selfParticipant
    /**
     * Returns a new wrapper over the same meta controller on every call.
     */
    fun getMeta(): RoomMetaFeature = RoomMetaFeature(metaController)
    fun getParticipants(): RoomParticipants = roomParticipants
    fun getLiveStream(): LiveStreamFeature = liveStream

    fun getRoomUuid(): String = metaController.getRoomUuid()

    /**
     * Init with the room name and the v1 REST API.
     */
    suspend fun initMeeting(meetingInfo: DyteMeetingInfo, onSuccess: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        // A missing room name is stored as an empty string.
        metaController.setRoomName(meetingInfo.roomName ?: "")
        // The meeting's id is the one its auth token names, else its room name.
        metaController.setMeetingId(MeetingIdExtractor.extractMeetingId(meetingInfo.authToken) ?: meetingInfo.roomName ?: "")
        // The v1 path: useV2Api is false, and the audio and video choices come from the meeting
        // info.
        init(meetingInfo.authToken, meetingInfo.baseUrl, MeetingConfig(meetingInfo.isAudioEnabled, meetingInfo.isVideoEnabled), false, onSuccess, onFailure)
    }

    override suspend fun init(meetingInfo: DyteMeetingInfo, onInitSuccess: (() -> Unit)?, onInitError: ((MeetingError) -> Unit)?) =
        initMeeting(meetingInfo, onInitSuccess, onInitError)

    override suspend fun init(meetingInfo: MeetingInfo, onInitSuccess: (() -> Unit)?, onInitError: ((MeetingError) -> Unit)?) =
        initMeetingWithConfig(meetingInfo, onInitSuccess, onInitError)

    /**
     * Init with the meeting id inside the auth token and the v2 REST API.
     */
    suspend fun initMeetingWithConfig(meetingInfo: MeetingInfo, onSuccess: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        val meetingId = MeetingIdExtractor.extractMeetingId(meetingInfo.authToken)
        if (meetingId == null) {
            // The failure is raised before init runs, so initJob keeps whatever value it had.
            eventController.onEvent(MeetingEvent.RoomInitFailed(IllegalArgumentException("No meeting id in the auth token")))
            InitInvalidTokenNotifier(onFailure).notify()
            return
        }
        metaController.setMeetingId(meetingId)
        // In the v2 path the room name is the meeting id itself.
        metaController.setRoomName(meetingId)
        init(meetingInfo.authToken, meetingInfo.baseUrl, MeetingConfig(meetingInfo.enableAudio, meetingInfo.enableVideo), true, onSuccess, onFailure)
    }

    /**
     * Reads the participant and the room data over REST, then builds the controllers on the socket
     * service when the room data says the room uses hive media, else on the room-node socket.
     */
    private suspend fun init(
        authToken: String,
        baseDomain: String,
        config: MeetingConfig,
        useV2Api: Boolean,
        onSuccess: (() -> Unit)?,
        onFailure: ((MeetingError) -> Unit)?
    ) {
        eventController.onEvent(MeetingEvent.RoomInitStarted)
        // Remembers the coroutine running this init so that joinRoom can wait for it. joinRoom
        // skips the wait when it runs in this same job, because a job that joins itself never
        // finishes.
        initJob = currentCoroutineContext()[Job]
        try {
            metaController.setMediaConfig(config)
            metaController.setAuthToken(authToken)
            val peerId = metaController.getPeerId()
            // This first client is built before the organization id is known, with an empty one,
            // and serves only the participant call.
            var api = ApiClient(baseDomain, authToken, peerId, metaController.getRoomName(), metaController.getMeetingId(), "", useV2Api)
            val participantInfo = api.getParticipantInfo()
            metaController.setUserId(participantInfo.id)
            metaController.setOrganizationId(participantInfo.organizationId)
            // A view type maps to the ViewType entry with the same name. An unknown name falls
            // back to GROUP_CALL, and a null view type leaves the meeting type as it was.
            participantInfo.presetInfo.viewType?.let { viewType ->
                metaController.setMeetingType(ViewType.entries.firstOrNull { it.name == viewType } ?: ViewType.GROUP_CALL)
            }
            // Rebuilt with the organization id from the participant data. This client is kept and
            // used for the room data and by the controllers.
            api = ApiClient(baseDomain, authToken, peerId, metaController.getRoomName(), metaController.getMeetingId(), participantInfo.organizationId, useV2Api)
            apiClient = api
            // The room data decides the meeting kind: useHive true selects the socket-service
            // controllers, false selects the room-node ones, which use the room node link.
            val roomData = api.getRoomNodeData()
            metaController.setMeetingTitle(roomData.title)
            // The title change is announced only after the title is stored.
            eventController.onEvent(MeetingEvent.MetaUpdated)
            metaController.setRoomNodeLink(roomData.roomNodeLink)
            isHiveMeeting = roomData.useHive

            // The socket service is built in both kinds of meeting. The room-node service is built
            // too, but it is initialized with the room node link only when the meeting is not a
            // hive one.
            sockratesSocketService = SockratesSocketService(baseDomain, peerId, metaController.getRoomName(), authToken, useV2Api)
            roomNodeSocketService = RoomNodeSocketService(this)
            if (!isHiveMeeting) roomNodeSocketService.init(SdpGroup(roomData.roomNodeLink))
            // Socket service states flow into connectionStateFlow, which joinRoom waits on.
            sockratesSocketService.setEventListener(ConnectionStateForwarder(this))
            socketController.addListener(this)
            // Relays the event controller's room-joined event into the internal emitter, so its
            // listeners hear onWebSocketJoinRoom.
            eventController.addListener(object : RoomNodeEventListener {
                override fun onRoomJoined(room: JoinRoomModel) = internalEmitter.emitEvent { it.onWebSocketJoinRoom(room) }
            })

            // The user's feature flags come first: the platform reads them as it builds its media.
            featureFlagProvider.initializeWithUserContext(participantInfo.id, mapOf(
                "entity" to "user", "clientId" to participantInfo.organizationId, "roomName" to metaController.getRoomName(),
                "sdkVersion" to app.config.BuildInfo.getSdkVersion(), "osName" to "android", "osVersionName" to android.os.Build.VERSION.RELEASE))
            // The platform builds its media and video utilities, which the controllers below use.
            platformUtilsProvider.init(this)
            // The devices the meeting starts with are asked for; the join does not wait for the answer.
            if (config.enableAudio || config.enableVideo) scope.launch {
                permissionController.requestPermissions(config.enableAudio, config.enableVideo, BothPermissionsGrantedLogger, NoPermissionsLogger)
            }
            // The logger gets the container here, and the organization and room name at the end of
            // a successful init.
            DyteLogger.init(this)
            // One room socket handler is shared by the hive controller, the socket-service host
            // controller and the participant controller.
            val roomSocketHandler = SocketServiceRoomSocketHandler(sockratesSocketService)
            // Built in both kinds of meeting, since buildFeatures gives it the room participants
            // either way. It becomes the room session, listens and is initialized only in a hive
            // meeting.
            val hiveController = HiveController(
                this,
                DefaultSocketHandler(sockratesSocketService, json, metaController, api),
                json,
                sockratesSocketService,
                roomSocketHandler
            )
            roomSession = if (isHiveMeeting) hiveController else RoomNodeSession(this)
            // The kick permission is read through a lambda on each call, so it follows the self
            // participant assigned a few steps below rather than whatever self exists now.
            val hostPermissions = SelfHostPermissions { selfController.selfParticipant.permissions2.host.canKick }
            hostController = if (isHiveMeeting) {
                HostSocketServiceController(hostPermissions, sockratesSocketService, roomSession, roomSocketHandler)
            } else {
                HostRoomNodeController(hostPermissions, roomNodeSocketService)
            }
            // The media soup controller goes only to a room-node meeting. A hive meeting gets null
            // here and its media session later, in buildFeatures.
            participantController = ParticipantController(
                if (isHiveMeeting) null else mediaSoupController,
                isHiveMeeting,
                participantInfo,
                platformUtilsProvider.videoUtils,
                roomNodeSocketService,
                hostController,
                roomSession,
                scope,
                eventController,
                metaController.getMeetingType(),
                sockratesSocketService,
                roomSocketHandler,
                ThreadSafeListenerMap<String, ParticipantUpdateListener>()
            )
            // Listeners added through participantEvents before init move onto the controller.
            participantController.copy(participantListeners)
            // Self starts with all three flags false, and with an empty preset name when the
            // preset has none. Its kick permission comes straight from the participant data.
            selfController.selfParticipant = SelfParticipant(
                peerId,
                participantInfo.id,
                participantInfo.name,
                participantInfo.picture,
                participantInfo.permissions.host.canKick,
                participantInfo.clientSpecificId,
                ParticipantFlags(false, false, false),
                participantInfo.presetInfo.presetName ?: "",
                selfController,
                participantInfo,
                participantController,
                metaController,
                hostController,
                permissionController
            )
            // The participant controller and the self controller hold the same self object.
            participantController.selfParticipant = selfController.selfParticipant
            // The socket events read self, so the sockets start once self is built.
            socketController.init(isHiveMeeting)
            // The socket service carries the room in a hive meeting and chat and presence in both.
            sockratesSocketService.getStatus()
            // Runs before chat and plugins because the plugin factory takes roomParticipants,
            // which buildFeatures assigns; reading it earlier would throw.
            buildFeatures(participantInfo, hiveController)
            val chatPreset = participantInfo.presetInfo.chat
            val mode = if (isHiveMeeting) "socket-service" else "room-node"
            // With no chat preset, private chat is fully off and the channel preset is null. The
            // mode string picks the socket-service or the room-node chat.
            chatFeature = DyteChatFactory(
                peerId, participantInfo.id, participantInfo.name, selfController.selfParticipant,
                chatPreset?.private ?: PrivateChatPreset(canSend = false, canReceive = false, text = false, files = false),
                chatPreset?.channel, roomNodeSocketService, sockratesSocketService, api.baseUrl, platformUtilsProvider,
                messageParser, metaController.getMeetingType(), metaController.getRoomUuid(), EventEmitter()
            ).create(mode)
            // Moves listeners registered through chatEvents before init. Plugins and recording
            // below do the same.
            chatFeature.chatController.copy(chatListeners)
            plugins = PluginsFactory(
                metaController.getMeetingTitle(), metaController.getRoomName(), participantInfo.organizationId,
                participantInfo.presetInfo.pluginPermissions, roomNodeSocketService, sockratesSocketService, api,
                api.baseUrl, platformUtilsProvider, internalEmitter, messageParser, chatFeature.chatController,
                roomParticipants, selfController.selfParticipant, eventController
            ).create(mode, "")
            plugins.pluginsController.copy(pluginListeners)

            liveStreamController = LiveStreamController(this, sockratesSocketService)
            // Recording follows the same split as the other controllers, and both variants run on
            // the meeting scope.
            recordingController = if (isHiveMeeting) {
                RecordingSocketController(api, true, sockratesSocketService, scope)
            } else {
                RecordingRoomNodeController(api, true, roomNodeSocketService, scope)
            }
            recordingController.copy(recordingListeners)
            recording = MeetingRecording(recordingController)
            // Its events are set up only after the early listeners have been copied in.
            recordingController.setupEvents()
            // The controllers that act on the room join and on the internal room events.
            internalEmitter.addListener(stageController)
            internalEmitter.addListener(waitlistController)
            (recordingController as? RoomEventListener)?.let { internalEmitter.addListener(it) }
            // The live stream state is loaded during init, before any join.
            liveStreamController.loadLiveStreamState()
            // The hive controller starts listening and is initialized last, after every other
            // controller is built.
            if (isHiveMeeting) {
                internalEmitter.addListener(hiveController)
                hiveController.init()
            }

            DyteLogger.setPostInitInfo(participantInfo.organizationId, metaController.getRoomName())
            // Any exception before this line leaves initialized false, so a later join reports
            // Meeting_Init_Failed; controllers built up to that point stay assigned.
            initialized = true
            eventController.onEvent(MeetingEvent.RoomInitCompleted)
            DoInitCompletedNotifier(onSuccess).notify()
        } catch (e: Exception) {
            // Every failure in the steps above ends here: it is logged, raised as RoomInitFailed
            // and reported to the caller as Meeting_Init_Failed.
            DyteLogger.errorWithException("MeetingController::init::failed", e)
            eventController.onEvent(MeetingEvent.RoomInitFailed(e))
            DoInitFailureNotifier(onFailure, Pair(e, MeetingError(ErrorCode.Meeting_Init_Failed))).notify()
        }
    }

    /**
     * Builds the controllers that sit on the participants: waiting room, stage, polls, spotlight
     * and, in a hive meeting, the media session.
     */
    private fun buildFeatures(participantInfo: ParticipantInfo, hiveController: HiveController) {
        // Every controller built here receives this same self object.
        val self = selfController.selfParticipant
        // The waiting room controller takes socket-service handlers in a hive meeting and the
        // room-node service otherwise. Both variants share the internal emitter, self, the scope,
        // and the participant and host controllers.
        waitlistController = if (isHiveMeeting) {
            HiveWaitlistController(
                WaitlistHostSocketHandler(sockratesSocketService),
                SocketWaitlistSubscription(sockratesSocketService),
                internalEmitter, self, scope, participantController, hostController
            )
        } else {
            RoomNodeWaitlistController(roomNodeSocketService, internalEmitter, self, scope, participantController, hostController)
        }
        waitlistController.copy(waitlistListeners)
        // The participant controller gets the waiting room before roomParticipants groups the
        // three controllers.
        participantController.waitlistController = waitlistController
        roomParticipants = RoomParticipants(participantController, hostController, waitlistController)
        // Set in both kinds of meeting, though the hive controller acts as the room session only
        // in a hive one.
        hiveController.data = roomParticipants
        stageController = if (isHiveMeeting) {
            // Its socket handlers block on the participant controller's scope, so they run on a serial view of the IO pool,
            // which grows past a blocked thread.
            StageSocketServiceController(
                self, sockratesSocketService, CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1)), participantController, selfController,
                platformUtilsProvider.mediaUtils as MediaUtils, internalEmitter, metaController.getMeetingType()
            )
        } else {
            // The room-node stage runs on the meeting's own serial scope, unlike the
            // socket-service stage.
            StageRoomNodeController(self, participantController, hostController, selfController, self.permissions2, roomNodeSocketService, scope)
        }
        stageController.stageListeners.copy(stageListeners)
        stage = MeetingStage(stageController)
        // Started after its early listeners are copied and the MeetingStage wrapper exists. The
        // polls controller below follows the same order.
        stageController.start()
        val pollPermissions = participantInfo.presetInfo.pollPermissions
        pollsController = if (isHiveMeeting) {
            SocketServicePollsController(pollPermissions, sockratesSocketService)
        } else {
            RoomNodePollsController(pollPermissions, roomNodeSocketService)
        }
        pollsController.copy(pollListeners)
        poll = DytePoll(pollsController)
        pollsController.start()
        // The room's polls so far are listed once self has joined.
        internalEmitter.addListener(object : RoomEventListener {
            // Every join event launches a load on the meeting scope, so a later join loads the
            // polls again.
            override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) { scope.launch { pollsController.loadPolls() } }
        })
        // Both spotlight variants take the container and the meeting scope.
        spotlightController = if (isHiveMeeting) HiveSpotlightController(this, scope) else RoomNodeSpotlightController(this, scope)
        // The meta controller reads the active tab and sends tab changes through these lambdas,
        // which reach the spotlight controller at call time.
        metaController.activeTabSource = { spotlightController.activeTabState.value }
        // A null tab is not sent. Each non-null tab reaches the room listeners as
        // sendActiveTabUpdate.
        spotlightController.activeTabState
            .onEach { tab -> if (tab != null) roomListeners.emitEvent { it.sendActiveTabUpdate(tab) } }
            .launchIn(scope)
        metaController.activeTabSender = { id, type -> spotlightController.spotlightActiveTab(id, type) }
        spotlightController.onStart()
        // The call stats collector is built in both kinds of meeting. A hive meeting also hands it
        // to the media session, and initCallStats uses it after each join.
        callStats = CallStats(false, NoOpMiddlewareListener(), Environment.PRODUCTION, scope)
        if (isHiveMeeting) {
            // Only a hive meeting gets a media session here, and self is given it before it is
            // initialized.
            mediaController = DyteHive(roomParticipants, this, DefaultHiveSFUSocketHandler(sockratesSocketService), callStats)
            selfController.mediaSession = mediaController
            mediaController?.init()
        }
    }

    /**
     * Joins the room through the room session. The join callbacks run on the main thread.
     */
    suspend fun joinRoom(onRoomJoined: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        // A join made while init runs waits for it; one that can't happen is a join failure.
        initJob?.takeIf { it != currentCoroutineContext()[Job] }?.join()
        // Two cases reach here. If init threw, initJob is set and initialized is false, which
        // gives Meeting_Init_Failed. If no init ever ran, initJob is null, which gives
        // Unknown_Error. Both reach the caller on the main thread through the join error handler.
        if (!initialized) {
            eventController.onEvent(MeetingEvent.RoomJoinFailed(IllegalStateException("Join without a completed init")))
            if (initJob == null) DoInitUnknownErrorNotifier(JoinRoomErrorHandler(onFailure)).notify()
            else InitMeetingFailedNotifier(JoinRoomErrorHandler(onFailure)).notify()
            return
        }
        // With replay 1, a connection already made lets this return at once. Otherwise the join
        // suspends until the socket service reports Connected.
        connectionStateFlow.first { !JoinRoomStateCheck().check(it) }
        // On success, the missing-device notices and the caller's callback run together on the
        // main thread, and call stats hear of the join.
        roomSession.joinRoom(RoomJoinedCallback({ notifyMissingPermissions(); onRoomJoined?.invoke() }, this), JoinRoomErrorHandler(onFailure))
    }

    /** Self hears which of the devices the meeting started with it joined without. */
    private fun notifyMissingPermissions() {
        // For example, with video on and the camera not granted, the camera notice is sent; with
        // audio off, the microphone is not checked at all.
        val config = metaController.getMediaConfig()
        if (config.enableVideo && !permissionController.isPermissionGranted(MeetingDevice.CAMERA))
            selfController.notifyListeners { it.onMeetingRoomJoinedWithoutCameraPermission() }
        if (config.enableAudio && !permissionController.isPermissionGranted(MeetingDevice.MICROPHONE))
            selfController.notifyListeners { it.onMeetingRoomJoinedWithoutMicPermission() }
    }

    suspend fun leaveRoom(removed: Boolean = false) {
        // Leaving a room that was never joined, or was already left, does nothing.
        if (!selfController.isRoomJoined) return
        // Removed from the meeting, self is out of the room: the media leaves without asking the server.
        if (removed) selfController.isRoomJoined = false
        eventController.onEvent(MeetingEvent.RoomLeaveStarted)
        try {
            // Null in a room-node meeting, where the room-node media below is left instead, if
            // there is one.
            mediaController?.leaveCall()
            selfController.roomNodeMedia?.leave()
            (roomSession as? HiveController)?.onRoomLeft()
            roomSession.reset()
            // Both kinds of meeting join the socket service (the room session has closed the room node).
            sockratesSocketService.awaitMessage()
        } catch (e: Exception) {
            // A failure in any step is logged and skips the rest of the try. The joined flag below
            // is still cleared and RoomLeft is still sent.
            DyteLogger.errorWithException("MeetingController::leaveRoom", e)
        }
        selfController.isRoomJoined = false
        eventController.onEvent(MeetingEvent.RoomLeft)
    }

    /**
     * Leaves first, then frees the recording controller after a completed init, then the
     * platform's media and video utilities. Any exception goes to the failure callback as
     * Unknown_Error instead.
     */
    suspend fun release(onReleaseSuccess: () -> Unit, onReleaseFailed: (MeetingError) -> Unit) {
        try {
            leaveRoom()
            if (initialized) recordingController.release()
            platformUtilsProvider.mediaUtils.release()
            platformUtilsProvider.videoUtils.destroyAll()
            // Clearing this makes a later join fail. Because initJob stays set, the join fails
            // with Meeting_Init_Failed until init runs again.
            initialized = false
            onReleaseSuccess()
        } catch (e: Exception) {
            DyteLogger.errorWithException("MeetingController::release", e)
            onReleaseFailed(MeetingError(ErrorCode.Unknown_Error))
        }
    }

    /** The call stats collector hears of the join, in both kinds of meeting. */
    fun initCallStats() {
        DyteLogger.info("MeetingController::room joined")
        // Authenticates with this client's peer id and then sends empty peer metadata.
        callStats.authenticate(AuthPayload(metaController.getPeerId()))
        callStats.sendPeerMetaData(PeerMetaData())
    }

    /**
     * Maps each core event to a meeting event, running on the serial scope.
     */
    private fun onCoreEvent(event: CoreEvent) {
        when (event) {
            is CoreEvent.OnRoomJoinStarted -> eventController.onEvent(MeetingEvent.RoomJoinStarted)
            is CoreEvent.OnSelfJoined -> eventController.onEvent(MeetingEvent.SelfUpdated(event.self))
            is CoreEvent.OnRoomJoined -> eventController.onEvent(MeetingEvent.RoomJoined)
            is CoreEvent.OnRoomJoinFailed -> eventController.onEvent(MeetingEvent.RoomJoinFailed(event.exception))
            // Kicked, or the room was ended: self is told and the client leaves the room.
            is CoreEvent.OnRemovedFromMeeting -> if (selfController.isRoomJoined) {
                // Only a joined self is told; a removal event that arrives while not joined is
                // ignored.
                selfController.notifyListeners { it.onRemovedFromMeeting() }
                // onCoreEvent is not a suspend function, so the leave is launched. On the serial
                // scope it runs after the handling of this event ends.
                scope.launch { leaveRoom(removed = true) }
            }
        }
    }

    /**
     * These map the room controller's connection calls to meeting events. start and resetConnected
     * both give CONNECTED, while resume gives RoomReconnected rather than a status.
     */
    override fun start() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTED))
    override fun stop() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTION_FAILED))
    override fun pause() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTING))
    override fun resume() = eventController.onEvent(MeetingEvent.RoomReconnected)
    override fun rejoin() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.RECONNECTING))
    override fun resetConnected() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTED))
    override fun reconnectFailed() = eventController.onEvent(MeetingEvent.RoomStatusChanged(RoomStatus.RECONNECTION_FAILED))
}
