/*
 * Connects a Flutter engine to a DyteMeetingBridge. onAttachedToEngine keeps the binding and opens
 * both channels; onAttachedToActivity then builds the client, the bridge and the view factories
 * and subscribes the event bridges, which were built up front around one shared sink. A method
 * call reads its arguments through ForwardingRequest, runs the matching bridge member and replies
 * with its value, with null for Unit or an error named after the exception. Events reach Dart only
 * while a listener is attached through onListen, and always on the main thread.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import app.flutter.PluginViewFactory
import app.flutter.ScreenShareViewFactory
import app.media.DyteAudioDevice
import app.media.DyteMeetingInfo
import app.media.MeetingInfo
import app.media.ActiveTabType
import app.media.VideoDevice
import dyte.core.ClientFactory
import eventbridge.ChatEventBridge
import eventbridge.LiveStreamEventBridge
import eventbridge.MeetingEventForwarder
import eventbridge.MeetingRoomEventBridge
import eventbridge.ParticipantEventBridge
import eventbridge.PluginEventBridge
import eventbridge.PollEventBridge
import eventbridge.RecordingEventBridge
import eventbridge.RoomStateBridge
import eventbridge.StageEventForwarder
import eventbridge.WaitListEventForwarder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import rpc.ForwardingRequest

/**
 * The class the toolkit's engine attaches. Method calls on "meeting_bridge" call the bridge member
 * of the same name with the call's named arguments; the event bridges' events go out on
 * "meeting_bridge/events". Once the engine has an activity, the client is made on it as an app
 * makes it, with the bridge on it, the "ScreenShareView" and "PluginView" platform views, and
 * every event bridge added.
 */
class MeetingBridgePlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Handler on the main looper; event delivery and the late releaseMeeting replies are posted
     * through it.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set by onListen and cleared by onCancel. The null check runs inside the posted runnable, so
     * an event posted before a cancel but run after it is dropped, and nothing is queued while no
     * listener is attached.
     */
    private var events: EventChannel.EventSink? = null
    // Sent on the main thread; each event is copied first, since ArgsBuilder reuses its map.
    private val sink = EventSink { event -> HashMap(event).let { copy -> main.post { events?.success(copy) } } }
    /**
     * Set in onAttachedToEngine; onAttachedToActivity reads its platformViewRegistry, so the
     * engine must attach first, as Flutter's plugin lifecycle does.
     */
    private lateinit var engine: FlutterPlugin.FlutterPluginBinding
    /**
     * Set only in onAttachedToActivity. A method call before that throws
     * UninitializedPropertyAccessException, which onMethodCall reports as an error with that class
     * name.
     */
    private lateinit var bridge: DyteMeetingBridge
    /**
     * The event bridges are built with the plugin and hold the shared sink. The add and remove
     * method calls pass these same instances, so a remove refers to the object that was added.
     */
    private val chat = ChatEventBridge(sink)
    private val data = RoomStateBridge(sink)
    private val livestream = LiveStreamEventBridge(sink)
    /**
     * Lazy because the constructor takes bridge: its first read is in onAttachedToActivity, after
     * bridge is set, and reading it earlier would throw. The same holds for self below.
     */
    private val room by lazy { MeetingRoomEventBridge(sink, bridge) }
    private val participants = ParticipantEventBridge(sink)
    private val plugins = PluginEventBridge(sink)
    private val polls = PollEventBridge(sink)
    private val recording = RecordingEventBridge(sink)
    private val self by lazy { MeetingEventForwarder(sink, bridge) }
    private val stage = StageEventForwarder(sink)
    private val waitlist = WaitListEventForwarder(sink)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        engine = binding
        // The channel names must match the ones the Dart side opens; this one object handles calls
        // on the first and streams on the second.
        MethodChannel(binding.binaryMessenger, "meeting_bridge").setMethodCallHandler(this)
        EventChannel(binding.binaryMessenger, "meeting_bridge/events").setStreamHandler(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Each activity attach makes a new client and bridge; both view factories are given that
        // same client.
        val client = ClientFactory.createClient(binding.activity)
        bridge = DyteMeetingBridge(client)
        engine.platformViewRegistry.registerViewFactory("ScreenShareView", ScreenShareViewFactory(client))
        engine.platformViewRegistry.registerViewFactory("PluginView", PluginViewFactory(client))
        // Subscribing here lets events flow as soon as the activity is attached, with no add call
        // from Dart.
        bridge.addChatListener(chat)
        bridge.addDataListener(data)
        bridge.addLivestreamListener(livestream)
        bridge.addMeetingRoomListener(room)
        bridge.addParticipantListener(participants)
        bridge.addPluginListener(plugins)
        bridge.addPollListener(polls)
        bridge.addRecordingListener(recording)
        bridge.addSelfListener(self)
        bridge.addStageListener(stage)
        bridge.addWaitlistListener(waitlist)
    }

    /**
     * The arguments from Dart are ignored; only the sink is kept.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        this.events = events
    }

    override fun onCancel(arguments: Any?) {
        events = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

    /**
     * Unknown method names answer notImplemented on the raw result. releaseMeeting also returns
     * early: its reply comes later, posted to the main thread, null on success and error code
     * "releaseFailed" on failure.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val r = ForwardingRequest(call, result)
        // Any Exception from reading arguments or from the bridge call, including the enum lookup
        // in openPluginTab for an unknown tab name, ends in setError instead of escaping to the
        // engine.
        try {
            // The branch value becomes the reply. takeUnless turns Unit into null, so void members
            // such as muteAudio answer null, while lists and maps built with toMap go out as they
            // are.
            r.setResult(when (r.method) {
                "muteAudio" -> bridge.muteAudio()
                "startVideo" -> bridge.startVideo()
                "unmuteAudio" -> bridge.unmuteAudio()
                "stopVideo" -> bridge.stopVideo()
                "pauseVideo" -> bridge.pauseVideo()
                "refreshDevices" -> bridge.refreshDevices()
                "pauseAudio" -> bridge.pauseAudio()
                "disablePlugin" -> bridge.disablePlugin(r.arg("pluginId"))
                "getActivePlugins" -> bridge.getActivePlugins()
                "openPluginTab" -> bridge.openPluginTab(r.arg("id"), ActiveTabType.valueOf(r.arg("tab")))
                "getAllPlugins" -> bridge.getAllPlugins()
                "stopRecording" -> bridge.stopRecording()
                "getAudioDevices" -> bridge.getAudioDevices().map { it.toMap() }
                "votePoll" -> bridge.votePoll(r.arg("pollVote"))
                "getChatMessages" -> bridge.getChatMessages()
                "getLivestreamInfo" -> bridge.getLivestreamInfo().toMap()
                "removePeerFromStage" -> bridge.removePeerFromStage(r.arg("peerId"))
                "initMeetingInfo" -> bridge.initMeetingInfo(DyteMeetingInfo.fromMap(r.arg("meetingInfo")))
                "initWebinarInfo" -> bridge.initWebinarInfo(MeetingInfo.fromMap(r.arg("meetingInfo")))
                "isConnected" -> bridge.isConnected()
                "connect" -> bridge.connect()
                "resetPeerState" -> bridge.resetPeerState()
                "clearParticipants" -> bridge.clearParticipants()
                "kickParticipant" -> bridge.kickParticipant(r.arg("participantId"))
                "lowerHands" -> bridge.lowerHands()
                "removeFromWaitlist" -> bridge.removeFromWaitlist(r.arg("participantId"))
                "clearPeers" -> bridge.clearPeers()
                "disconnect" -> bridge.disconnect()
                "muteParticipant" -> bridge.muteParticipant(r.arg("participantId"))
                "clearWaitlist" -> bridge.clearWaitlist()
                "enablePlugin" -> bridge.enablePlugin(r.arg("pluginId"))
                "clearActiveSpeakers" -> bridge.clearActiveSpeakers()
                "addChatListener" -> bridge.addChatListener(chat)
                "getParticipants" -> bridge.getParticipants().toMap()
                "addDataListener" -> bridge.addDataListener(data)
                "showParticipant" -> bridge.showParticipant(r.arg("participantId"))
                "addLivestreamListener" -> bridge.addLivestreamListener(livestream)
                "hideParticipant" -> bridge.hideParticipant(r.arg("participantId"))
                "addMeetingRoomListener" -> bridge.addMeetingRoomListener(room)
                "releaseMeeting" -> return bridge.releaseMeeting({ main.post { r.setResult(null) } }, { main.post { r.setError("releaseFailed", null, null) } })
                "addParticipantListener" -> bridge.addParticipantListener(participants)
                "removeChatListener" -> bridge.removeChatListener(chat)
                "addPluginListener" -> bridge.addPluginListener(plugins)
                "removeDataListener" -> bridge.removeDataListener(data)
                "addPollListener" -> bridge.addPollListener(polls)
                "removeLivestreamListener" -> bridge.removeLivestreamListener(livestream)
                "addRecordingListener" -> bridge.addRecordingListener(recording)
                "removeSelfListener" -> bridge.removeSelfListener(self)
                "addSelfListener" -> bridge.addSelfListener(self)
                "removeMeetingRoomListener" -> bridge.removeMeetingRoomListener(room)
                "addStageListener" -> bridge.addStageListener(stage)
                "removeParticipantListener" -> bridge.removeParticipantListener(participants)
                "addWaitlistListener" -> bridge.addWaitlistListener(waitlist)
                "removePluginListener" -> bridge.removePluginListener(plugins)
                "sendEvent" -> bridge.sendEvent(r.arg("type"), r.arg("payload"))
                "removePollListener" -> bridge.removePollListener(polls)
                "createPoll" -> bridge.createPoll(r.arg("pollChars"))
                "removeRecordingListener" -> bridge.removeRecordingListener(recording)
                "removeStageListener" -> bridge.removeStageListener(stage)
                "addPeerToStage" -> bridge.addPeerToStage(r.arg("peerId"))
                "removeWaitlistListener" -> bridge.removeWaitlistListener(waitlist)
                "removeAllPeers" -> bridge.removeAllPeers()
                "resetHandRaise" -> bridge.resetHandRaise()
                "removeAllParticipants" -> bridge.removeAllParticipants()
                "createFile" -> bridge.createFile(r.arg("path"), r.arg("text"))
                "stopDevices" -> bridge.stopDevices()
                "deleteFile" -> bridge.deleteFile(r.arg("path"), r.arg("text"))
                "muteAll" -> bridge.muteAll()
                "sendChatMessage" -> bridge.sendChatMessage(r.arg("text"))
                "disableParticipantVideo" -> bridge.disableParticipantVideo(r.arg("participantId"))
                "selectAudioDevice" -> bridge.selectAudioDevice(DyteAudioDevice.fromMap(r.arg("device")))
                "enableParticipantVideo" -> bridge.enableParticipantVideo(r.arg("participantId"))
                "endRoomSession" -> bridge.endRoomSession()
                "stopVideoStream" -> bridge.stopVideoStream()
                "setMaxParticipants" -> bridge.setMaxParticipants(r.arg("max"))
                "startLivestream" -> bridge.startLivestream()
                "stopLivestream" -> bridge.stopLivestream()
                "getAudioDeviceId" -> bridge.getAudioDeviceId()
                "getAudioState" -> bridge.getAudioState()
                "getAudioStatus" -> bridge.getAudioStatus()
                "getVideoDevices" -> bridge.getVideoDevices().map { it.toMap() }
                "getSelectedAudioDevice" -> bridge.getSelectedAudioDevice().toMap()
                "getSelectedVideoDevice" -> bridge.getSelectedVideoDevice().toMap()
                "getSelfPeerMap" -> bridge.getSelfPeerMap()
                "selectVideoDevice" -> bridge.selectVideoDevice(VideoDevice.fromMap(r.arg("device")))
                "selectAudioDeviceByName" -> bridge.selectAudioDeviceByName(r.arg("name"))
                else -> return result.notImplemented()
            }.takeUnless { it == Unit })
        } catch (e: Exception) {
            // The error code is the exception's simple class name and the message is its message.
            // Example: disablePlugin without pluginId gives code IllegalArgumentException and
            // message "missing argument pluginId".
            r.setError(e.javaClass.simpleName, e.message, null)
        }
    }

    /**
     * T is inferred from the bridge parameter at each call site. A missing or null argument throws
     * IllegalArgumentException naming it, which the catch in onMethodCall turns into an error
     * reply.
     */
    private fun <T> ForwardingRequest.arg(name: String): T = getArgument<T>(name) ?: throw IllegalArgumentException("missing argument $name")
}
