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
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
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
import socket.SocketIoMessageParser
import socket.MessageParser
import listeners.LiveStreamStateListener
import listeners.RecordingListener
import observability.DyteLogger
import socket.RoomNodeSocketService

/**
 * The container of the meeting: builds every controller, hands each the container, and runs
 * init, join, leave and release.
 */
class MeetingController(
    private val platformUtilsProvider: PlatformUtilsProvider
) : MeetingComponents, RoomController {
    class DoInitFailureNotifier(
        private val onFailure: ((MeetingError) -> Unit)?,
        private val result: Pair<Exception, MeetingError>
    ) {
        /**
         * Unlike the join handlers, these notifiers call back straight away on the caller's thread
         * and do nothing when the callback is null.
         */
        fun notify() {
            onFailure?.invoke(result.second)
        }
    }

    class DoInitCompletedNotifier(
        private val onSuccess: (() -> Unit)?
    ) {
        fun notify() {
            onSuccess?.invoke()
        }
    }

    class DoInitUnknownErrorNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Unknown_Error))
        }
    }

    class JoinRoomStateCheck {
        // True while the client has not yet reached the connected state.
        fun check(
            state: ClientState
        ): Boolean {
            return state != ClientState.Connected
        }
    }

    class InitInvalidTokenNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Invalid_Auth_Token))
        }
    }

    class InitMeetingFailedNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }

    class JoinRoomErrorHandler(
        private val onFailure: ((MeetingError) -> Unit)?
    ) : (MeetingError) -> Unit {
        /**
         * The failure callback is posted to the main thread through a fresh MainScope, so it runs
         * later rather than inside this call. When no callback is set, nothing is launched.
         */
        override fun invoke(dyteError: MeetingError) {
            onFailure?.let {
                MainScope().launch {
                    it.invoke(dyteError)
                }
            }
        }
    }

    class RoomJoinedCallback(
        private val onRoomJoined: (() -> Unit)?,
        private val controller: MeetingController
    ) : () -> Unit {
        /**
         * The joined callback is posted to the main thread, but initCallStats below runs right
         * away on the calling thread, even when no callback is set.
         */
        override fun invoke() {
            onRoomJoined?.let {
                MainScope().launch {
                    it.invoke()
                }
            }

            controller.initCallStats()
        }
    }

    class DoInitMeetingFailedNotifier(
        private val onFailure: ((MeetingError) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }

    class ConnectionStateForwarder(
        private val controller: MeetingController
    ) : EventListener {
        /**
         * emit is a suspend call, so it is launched in the controller's scope rather than run
         * inside this listener method.
         */
        override fun onEvent(newState: ClientState) {
            controller.coroutineScope.launch {
                controller.connectionStateFlow.emit(newState)
            }
        }
    }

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

    class JoinChatRoomErrorNotifier(
        private val onFailure: (MeetingError) -> Unit
    ) {
        fun notify() {
            onFailure(MeetingError(ErrorCode.Meeting_Init_Failed))
        }
    }


    class JoinChatRoomNotifier(
        private val onSuccess: () -> Unit
    ) {
        fun notify() {
            onSuccess()
        }
    }

    /**
     * Init, join, leave and release run here one at a time, in call order.
     */
    val scope = CoroutineScope(SupervisorJob() + newSingleThreadContext("MeetingController"))
    val coroutineScope: CoroutineScope
        get() = scope
    val connectionStateFlow = MutableSharedFlow<ClientState>()
    internal val internalEmitter = EventEmitter<RoomEventListener>()
    private val eventEmitter = MutableSharedFlow<CoreEvent>()
    private val json = Json { ignoreUnknownKeys = true }
    private val messageParser = MessageParser()

    val metaController = MetaController()
    val selfController = SelfController(this)
    private val eventController = EventController(this)
    private val permissionController = PermissionController(this)
    internal val socketController = SocketController(this)

    lateinit var apiClient: ApiClient
        private set
    lateinit var sockratesSocketService: SockratesSocketService
        private set
    lateinit var roomNodeSocketService: RoomNodeSocketService
        private set
    lateinit var participantController: ParticipantController
        private set
    private lateinit var hostController: HostController
    private lateinit var roomParticipants: RoomParticipants
    private lateinit var liveStreamController: LiveStreamController
    private lateinit var recordingController: RecordingController
    private lateinit var roomSession: RoomSession
    private var mediaController: MediaHive? = null
    private var isHiveMeeting = false
    private var initialized = false

    // Listeners added before init are kept here and handed to the controllers init builds.
    private val recordingListeners = EventEmitter<RecordingListener>()
    private val participantListeners = EventEmitter<ParticipantEventsListener>()

    init {
        eventEmitter.onEach { onCoreEvent(it) }.launchIn(scope)
    }

    override fun getPlatformUtilsProvider(): PlatformUtilsProvider = platformUtilsProvider
    override fun getEventEmitter(): MutableSharedFlow<CoreEvent> = eventEmitter
    override fun getInternalEmitter(): EventEmitter<RoomEventListener> = internalEmitter
    override fun getApiClient(): ApiClient = apiClient
    override fun getSockratesSocketService(): SockratesSocketService = sockratesSocketService
    override fun getRoomNodeSocketService(): RoomNodeSocketService = roomNodeSocketService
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
    override fun getMediaController(): MediaHive = mediaController ?: error("No media session before init")
    override fun getScope(): CoroutineScope = scope

    fun events(): MeetingListener = eventController
    fun roomEvents(): EventEmitter<RoomEventListener> = internalEmitter
    fun selfEvents(): EventEmitter<LiveStreamStateListener> = selfController
    fun recordingEvents(): EventEmitter<RecordingListener> =
        if (::recordingController.isInitialized) recordingController else recordingListeners
    fun participantEvents(): EventEmitter<ParticipantEventsListener> =
        if (::participantController.isInitialized) participantController else participantListeners

    fun getSelfNodeState(): SelfParticipant = selfController.selfParticipant
    fun getMeta(): RoomMetaFeature = RoomMetaFeature(metaController)
    fun getParticipants(): RoomParticipants = roomParticipants
    fun getLiveStream(): LiveStreamFeature = LiveStreamFeature(this)

    fun getRoomUuid(): String = metaController.getRoomUuid()

    /**
     * Init with the room name and the v1 REST API.
     */
    suspend fun initMeeting(meetingInfo: DyteMeetingInfo, onSuccess: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        metaController.setRoomName(meetingInfo.roomName ?: "")
        init(meetingInfo.authToken, meetingInfo.baseUrl, MeetingConfig(meetingInfo.isAudioEnabled, meetingInfo.isVideoEnabled), false, onSuccess, onFailure)
    }

    /**
     * Init with the meeting id inside the auth token and the v2 REST API.
     */
    suspend fun initMeetingWithConfig(meetingInfo: MeetingInfo, onSuccess: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        val meetingId = MeetingIdExtractor.extractMeetingId(meetingInfo.authToken)
        if (meetingId == null) {
            eventController.triggerEvent(MeetingEvent.RoomInitFailed(IllegalArgumentException("No meeting id in the auth token")))
            InitInvalidTokenNotifier(onFailure).notify()
            return
        }
        metaController.setMeetingId(meetingId)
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
        eventController.triggerEvent(MeetingEvent.RoomInitStarted)
        try {
            metaController.setMediaConfig(config)
            metaController.setAuthToken(authToken)
            val peerId = metaController.getPeerId()
            var api = ApiClient(baseDomain, authToken, peerId, metaController.getRoomName(), metaController.getMeetingId(), "", useV2Api)
            val participantInfo = api.getParticipantInfo()
            metaController.setUserId(participantInfo.id)
            metaController.setOrganizationId(participantInfo.organizationId)
            participantInfo.presetInfo.viewType?.let { viewType ->
                metaController.setMeetingType(ViewType.entries.firstOrNull { it.name == viewType } ?: ViewType.GROUP_CALL)
            }
            api = ApiClient(baseDomain, authToken, peerId, metaController.getRoomName(), metaController.getMeetingId(), participantInfo.organizationId, useV2Api)
            apiClient = api
            val roomData = api.getRoomNodeData()
            metaController.setMeetingTitle(roomData.title)
            metaController.setRoomNodeLink(roomData.roomNodeLink)
            isHiveMeeting = roomData.useHive

            sockratesSocketService = SockratesSocketService(baseDomain, peerId, metaController.getRoomName(), authToken, useV2Api)
            roomNodeSocketService = RoomNodeSocketService(this)
            sockratesSocketService.setEventListener(ConnectionStateForwarder(this))
            socketController.addListener(this)
            socketController.init(isHiveMeeting)

            val roomSocketHandler = SocketServiceRoomSocketHandler(sockratesSocketService)
            val hiveController = HiveController(
                this,
                DefaultSocketHandler(sockratesSocketService, json, metaController, api),
                json,
                sockratesSocketService,
                roomSocketHandler
            )
            roomSession = if (isHiveMeeting) hiveController else RoomNodeSession(this)
            val hostPermissions = SelfHostPermissions { selfController.selfParticipant.permissions2.host.canKick }
            hostController = if (isHiveMeeting) {
                HostSocketServiceController(hostPermissions, sockratesSocketService, roomSession, roomSocketHandler)
            } else {
                HostRoomNodeController(hostPermissions, roomNodeSocketService)
            }
            participantController = ParticipantController(
                null,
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
                ThreadSafeListenerMap()
            )
            participantController.copy(participantListeners)
            selfController.selfParticipant = SelfParticipant(
                peerId,
                participantInfo.id,
                participantInfo.name,
                participantInfo.picture,
                false,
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
            participantController.selfParticipant = selfController.selfParticipant

            liveStreamController = LiveStreamController(this, sockratesSocketService)
            recordingController = if (isHiveMeeting) {
                RecordingSocketController(api, true, sockratesSocketService, scope)
            } else {
                RecordingRoomNodeController(api, true, roomNodeSocketService, scope)
            }
            recordingController.copy(recordingListeners)
            recordingController.setupEvents()
            if (isHiveMeeting) {
                liveStreamController.loadLiveStreamState()
                hiveController.init()
            }

            platformUtilsProvider.init(this)
            DyteLogger.setPostInitInfo(participantInfo.organizationId, metaController.getRoomName())
            initialized = true
            eventController.triggerEvent(MeetingEvent.RoomInitCompleted)
            DoInitCompletedNotifier(onSuccess).notify()
        } catch (e: Exception) {
            DyteLogger.errorWithException("MeetingController::init::failed", e)
            eventController.triggerEvent(MeetingEvent.RoomInitFailed(e))
            DoInitFailureNotifier(onFailure, Pair(e, MeetingError(ErrorCode.Meeting_Init_Failed))).notify()
        }
    }

    /**
     * Joins the room through the room session. The join callbacks run on the main thread.
     */
    suspend fun joinRoom(onRoomJoined: (() -> Unit)? = null, onFailure: ((MeetingError) -> Unit)? = null) {
        if (!initialized) {
            JoinRoomErrorHandler(onFailure).invoke(MeetingError(ErrorCode.Meeting_Init_Failed))
            return
        }
        roomSession.joinRoom(RoomJoinedCallback(onRoomJoined, this), JoinRoomErrorHandler(onFailure))
    }

    suspend fun leaveRoom() {
        if (!selfController.isRoomJoined) return
        eventController.triggerEvent(MeetingEvent.RoomLeaveStarted)
        try {
            roomSession.reset()
            if (isHiveMeeting) sockratesSocketService.awaitMessage() else roomNodeSocketService.disconnect()
        } catch (e: Exception) {
            DyteLogger.errorWithException("MeetingController::leaveRoom", e)
        }
        selfController.isRoomJoined = false
        eventController.triggerEvent(MeetingEvent.RoomLeft)
    }

    suspend fun release(onReleaseSuccess: () -> Unit, onReleaseFailed: (MeetingError) -> Unit) {
        try {
            leaveRoom()
            if (initialized) recordingController.release()
            platformUtilsProvider.mediaUtils.release()
            platformUtilsProvider.videoUtils.destroyAll()
            initialized = false
            onReleaseSuccess()
        } catch (e: Exception) {
            DyteLogger.errorWithException("MeetingController::release", e)
            onReleaseFailed(MeetingError(ErrorCode.Unknown_Error))
        }
    }

    fun initCallStats() {
        DyteLogger.info("MeetingController::room joined")
    }

    private fun onCoreEvent(event: CoreEvent) {
        when (event) {
            is CoreEvent.OnRoomJoinStarted -> eventController.triggerEvent(MeetingEvent.RoomJoinStarted)
            is CoreEvent.OnSelfJoined -> eventController.triggerEvent(MeetingEvent.SelfUpdated(event.self))
            is CoreEvent.OnRoomJoined -> eventController.triggerEvent(MeetingEvent.RoomJoined)
            is CoreEvent.OnRoomJoinFailed -> eventController.triggerEvent(MeetingEvent.RoomJoinFailed(event.exception))
        }
    }

    override fun start() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTED))
    override fun stop() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTION_FAILED))
    override fun pause() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTING))
    override fun resume() = eventController.triggerEvent(MeetingEvent.RoomReconnected)
    override fun rejoin() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.RECONNECTING))
    override fun resetConnected() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.CONNECTED))
    override fun reconnectFailed() = eventController.triggerEvent(MeetingEvent.RoomStatusChanged(RoomStatus.RECONNECTION_FAILED))
}
