/*
 * Wraps one DyteMobileClient behind flat, mostly one-line calls, so callers reach media, stage,
 * participant, plugin, poll, chat, recording and livestream actions without touching the client's
 * modules. Most methods forward straight to a module of the client, while a few turn loosely typed
 * maps into poll objects or turn plugins and messages into plain maps for the caller. Listener
 * registration is a set of add and remove pairs handed to the client, so a caller that adds a
 * listener must later remove that same instance. Besides the client, the bridge keeps a connected
 * flag that follows the connect and disconnect calls made through it.
 */
package app.bridge

import app.controllers.LiveStreamState
import app.media.DyteAudioDevice
import app.media.DyteMeetingInfo
import app.media.MeetingInfo
import app.media.ActiveTabType
import app.media.RoomParticipants
import app.media.VideoDevice
import chat2.DytePlugin
import chat2.DytePollMessage
import chat2.DytePollOption
import chat2.DytePollVote
import chat2.toMap
import dyte.core.MeetingError
import dyte.core.DyteMobileClient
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

class DyteMeetingBridge(dyteClient: DyteMobileClient) {

    /**
     * Set only by connect and disconnect; nothing in this class updates it from room events, so
     * leaving the room by any other path keeps it true.
     */
    private var connected: Boolean = false
    private val dyteClient: DyteMobileClient = dyteClient
    private var currentClient: DyteMobileClient = dyteClient

    // MEDIA

    fun muteAudio() {
        dyteClient.selfModule.disableAudio()
    }

    fun startVideo() {
        dyteClient.selfModule.enableVideo()
    }

    fun unmuteAudio() {
        dyteClient.selfModule.enableAudio()
    }

    fun stopVideo() {
        dyteClient.selfModule.disableVideo()
    }

    fun pauseVideo() {
        dyteClient.selfModule.disableVideo()
    }

    fun refreshDevices() {
        dyteClient.selfModule.selfController.refreshDevices()
    }

    // METHODS

    fun pauseAudio() {
        dyteClient.selfModule.disableAudio()
    }

    fun disablePlugin(pluginId: String) {
        // Only active plugins are searched, so an inactive or unknown id is silently ignored.
        val plugin = dyteClient.pluginsModule.getActive().find { it.id == pluginId }
        plugin?.disable()
    }

    fun getActivePlugins(): List<Map<String, Any?>> {
        // Each plugin becomes a plain map through pluginToMap, keeping the order the module
        // returns.
        return dyteClient.pluginsModule.getActive().map { pluginToMap(it) }
    }

    fun openPluginTab(id: String, tab: ActiveTabType) {
        dyteClient.metaModule.setActiveTab(id, tab)
    }

    fun getAllPlugins(): List<Map<String, Any?>> {
        return dyteClient.pluginsModule.getAll().map { pluginToMap(it) }
    }

    fun stopRecording() {
        dyteClient.recordingModule.stop()
    }

    fun getAudioDevices(): List<DyteAudioDevice> {
        // Returns the self module's list as it stands, with no copy or filtering here.
        return dyteClient.selfModule.audioDevices
    }

    /**
     * Expects "pollMessage" and "pollOption" maps whose values already have the exact Kotlin types
     * cast below; a missing key or other type throws before vote is reached, so nothing is sent.
     */
    fun votePoll(pollVote: Map<String, Any>) {
        val pollMessageJson: Map<String, Any> =
            pollVote["pollMessage"] as Map<String, Any>

        val pollOptionList = pollMessageJson["options"] as List<Map<String, Any>>
        val pollOptionList2 = pollOptionList.map { DytePollOption.fromMap(it) }

        val pollMessage = DytePollMessage(
            id = pollMessageJson["id"] as String,
            question = pollMessageJson["question"] as String,
            anonymous = pollMessageJson["anonymous"] as Boolean,
            hideVotes = pollMessageJson["hideVotes"] as Boolean,
            createdBy = pollMessageJson["createdBy"] as String,
            options = pollOptionList2,
            voted = pollMessageJson["voted"] as List<String>,
        )


        val optionJson: Map<String, Any> =
            pollVote["pollOption"] as Map<String, Any>
        // The chosen option is rebuilt field by field; "votes" may be absent or a non-list and
        // then becomes an empty list, but "count" must be an Int, so a count of 3 decoded as 3L or
        // 3.0 throws.
        val option =         DytePollOption(
            text = optionJson["text"] as String,
            votes = if (optionJson["votes"] is List<*>) {
                (optionJson["votes"] as List<Map<String, Any>>).map { DytePollVote.fromMap(it) }
            } else {
                listOf()
            },
            count = optionJson["count"] as Int,
        )


        dyteClient.pollModule.vote(pollMessage, option)
    }

    fun getChatMessages(): Map<String, Any?> {
        // The visible messages are converted one by one and returned under the single key
        // "messages".
        return mapOf("messages" to dyteClient.chatModule.chatController.getVisibleMessages().map { toMap(it) })
    }


    fun getLivestreamInfo(): LiveStreamState {
        return dyteClient.liveStreamModule.liveStreamState
    }

    // STAGE

    fun removePeerFromStage(peerId: String) {
        dyteClient.stageModule.kick(peerId)
    }

    // INIT

    fun initMeetingInfo(meetingInfo: DyteMeetingInfo) {
        dyteClient.initWithMeetingInfo(meetingInfo)
    }

    fun initWebinarInfo(meetingInfo: MeetingInfo) {
        dyteClient.initWithMeetingConfig(meetingInfo)
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun connect() {
        dyteClient.joinRoom()
        // The flag is set only after joinRoom returns, so if joining throws it stays false.
        connected = true
    }

    fun resetPeerState() {
        // Takes the local user off the stage.
        dyteClient.stageModule.leave()
    }

    fun clearParticipants() {
        // Removes every participant; removeAllParticipants and endRoomSession make the same call.
        dyteClient.participantsModule.kickAll()
    }

    fun kickParticipant(participantId: String) {
        // first throws NoSuchElementException when no joined participant has this id; the mute,
        // pin, unpin and video methods below look participants up the same way.
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.kick()
    }

    fun lowerHands() {
        // Denies every pending stage request; clearWaitlist makes the same call.
        dyteClient.stageModule.denyAccessAll()
    }

    fun removeFromWaitlist(participantId: String) {
        dyteClient.stageModule.denyAccess(participantId)
    }

    fun clearPeers() {
        dyteClient.stageModule.kickAll()
    }

    fun disconnect() {
        dyteClient.leaveRoom()
        // Cleared only after leaveRoom returns, mirroring connect.
        connected = false
    }

    fun muteParticipant(participantId: String) {
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.disableAudio()
    }

    fun clearWaitlist() {
        dyteClient.stageModule.denyAccessAll()
    }

    fun enablePlugin(pluginId: String) {
        // Searches all plugins, not only active ones; an unknown id does nothing.
        val plugin = dyteClient.pluginsModule.getAll().find { it.id == pluginId }
        plugin?.enable()
    }

    fun clearActiveSpeakers() {
        dyteClient.participantsModule.clearActiveSpeaker()
    }

    fun addChatListener(chatEventsListener: ChatListener) {
        dyteClient.addChatListener(chatEventsListener)
    }

    fun getParticipants(): RoomParticipants {
        // Returns the module itself, so callers reach its full API and live state.
        return dyteClient.participantsModule
    }

    fun addDataListener(dataUpdateListener: DataUpdateListener) {
        dyteClient.addDataUpdateListener(dataUpdateListener)
    }

    fun showParticipant(participantId: String) {
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.pin()
    }

    fun addLivestreamListener(livestreamEventsListener: LiveStreamEventListener) {
        dyteClient.addLiveStreamListener(livestreamEventsListener)
    }

    fun hideParticipant(participantId: String) {
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.unpin()
    }

    fun addMeetingRoomListener(meetingRoomEventsListener: RoomEventListener) {
        dyteClient.addRoomEventListener(meetingRoomEventsListener)
    }

    /**
     * The outcome reaches the caller only through the two callbacks, passed on unchanged.
     */
    fun releaseMeeting(
        onReleaseSuccess: () -> Unit,
        onReleaseFailed: (MeetingError) -> Unit
    ) {
        dyteClient.release(onReleaseSuccess, onReleaseFailed)
    }

    fun addParticipantListener(participantEventsListener: ParticipantEventsListener) {
        dyteClient.addParticipantListener(participantEventsListener)
    }

    fun removeChatListener(chatEventsListener: ChatListener) {
        dyteClient.removeChatListener(chatEventsListener)
    }

    fun addPluginListener(pluginEventsListener: PluginListener) {
        dyteClient.addPluginListener(pluginEventsListener)
    }

    fun removeDataListener(dataUpdateListener: DataUpdateListener) {
        dyteClient.removeDataUpdateListener(dataUpdateListener)
    }

    fun addPollListener(pollEventsListener: PollListener) {
        dyteClient.addPollListener(pollEventsListener)
    }

    fun removeLivestreamListener(livestreamEventsListener: LiveStreamEventListener) {
        dyteClient.removeLiveStreamListener(livestreamEventsListener)
    }

    fun addRecordingListener(recordingEventsListener: RecordingListener) {
        dyteClient.addRecordingListener(recordingEventsListener)
    }

    fun removeSelfListener(selfEventsListener: LiveStreamStateListener) {
        dyteClient.removeSelfListener(selfEventsListener)
    }

    fun addSelfListener(selfEventsListener: LiveStreamStateListener) {
        dyteClient.addSelfListener(selfEventsListener)
    }

    fun removeMeetingRoomListener(meetingRoomEventsListener: RoomEventListener) {
        dyteClient.removeRoomEventListener(meetingRoomEventsListener)
    }

    fun addStageListener(stageEventsListener: StageListener) {
        dyteClient.addStageListener(stageEventsListener)
    }

    fun removeParticipantListener(participantEventListener: ParticipantEventsListener) {
        dyteClient.removeParticipantListener(participantEventListener)
    }

    fun addWaitlistListener(waitlistEventsListener: ParticipantListener) {
        dyteClient.addWaitlistListener(waitlistEventsListener)
    }

    fun removePluginListener(pluginEventsListener: PluginListener) {
        dyteClient.removePluginListener(pluginEventsListener)
    }

    fun sendEvent(type: String, payload: Map<String, Any>){
        // Sends the type and payload to the room's participants through the participants module.
        dyteClient.participantsModule.broadcastMessage(type,payload)
    }



    fun removePollListener(pollEventsListener: PollListener) {
        dyteClient.removePollListener(pollEventsListener)
    }

    fun createPoll(pollChars: Map<String, Any?>){
        val poll = dyteClient.pollModule

        // Each key must be present with exactly this type. A null or mismatched value throws
        // before create runs, so no partial poll is created.
        val question = pollChars["question"] as String
        val options = pollChars["options"] as List<String>
        val anonymous = pollChars["anonymous"] as Boolean
        val hideVotes = pollChars["hideVotes"] as Boolean

        poll.create(
            question = question,
            options = options,
            anonymous = anonymous,
            hideVotes = hideVotes
        )

    }

    fun removeRecordingListener(recordingEventsListener: RecordingListener) {
        dyteClient.removeRecordingListener(recordingEventsListener)
    }



    fun removeStageListener(stageEventsListener: StageListener) {
        dyteClient.removeStageListener(stageEventsListener)
    }

    fun addPeerToStage(peerId: String) {
        dyteClient.stageModule.grantAccess(peerId)
    }

    fun removeWaitlistListener(waitlistEventsListener: ParticipantListener) {
        dyteClient.removeWaitlistListener(waitlistEventsListener)
    }

    fun removeAllPeers() {
        dyteClient.stageModule.kickAll()
    }

    fun resetHandRaise() {
        // Withdraws the local user's own pending stage request.
        dyteClient.stageModule.cancelRequestAccess()
    }

    fun removeAllParticipants() {
        dyteClient.participantsModule.kickAll()
    }

    /**
     * The file is written first, replacing any existing content, and only then sent as a chat
     * file; if writing throws, no message goes out.
     */
    fun createFile(path: String, text: String){
        java.io.File(path).writeText(text)
        dyteClient.chatModule.sendFileMessage(path)
    }

    fun stopDevices(){
        // Turns off both microphone and camera, audio first.
        dyteClient.selfModule.disableAudio()
        dyteClient.selfModule.disableVideo()
    }

    fun deleteFile(path: String, text: String){
        java.io.File(path).delete()

    }

    fun muteAll() {
        dyteClient.participantsModule.disableAllAudio()
    }

    fun sendChatMessage(text: String) {

        dyteClient.chatModule.sendMessage(text)
    }

    fun disableParticipantVideo(participantId: String) {
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.disableVideo()
    }

    fun selectAudioDevice(dyteAndroidDevice: DyteAudioDevice) {
        dyteClient.selfModule.setAudioDevice(dyteAndroidDevice)
    }

    fun enableParticipantVideo(participantId: String) {
        val participant = dyteClient.participantsModule.getJoinedParticipants().first { it.id == participantId }
        participant.disableVideo()
    }

    fun endRoomSession() {
        dyteClient.participantsModule.kickAll()
    }


    fun stopVideoStream() {
        dyteClient.selfModule.disableVideo()
    }

    fun setMaxParticipants(max: Int) {
        dyteClient.participantsModule.setMaxParticipants(max)
    }

    fun startLivestream() {
        dyteClient.liveStreamModule.start()
    }

    fun stopLivestream() {
        dyteClient.liveStreamModule.stop()
    }


    fun getAudioDeviceId():String?{
        // The id comes from the map form of the selected audio device; a missing key gives null.
        return dyteClient.selfModule.audioDevice.toMap()["id"] as String?
    }

    fun getAudioState():String?{
        // Yields only "enabled" or "disabled", never null.
        return if (dyteClient.selfModule.isAudioEnabled) "enabled" else "disabled"
    }

    fun getAudioStatus():String{
        // Reflects the microphone permission, not whether audio is currently on.
        return if (dyteClient.selfModule.hasMicrophonePermission()) "granted" else "denied"
    }

    fun getVideoDevices(): List<VideoDevice>{
        return dyteClient.selfModule.videoDevices
    }

    fun getSelectedAudioDevice():DyteAudioDevice{

       return dyteClient.selfModule.audioDevice
    }

    fun getSelectedVideoDevice(): VideoDevice{
        // The !! throws NullPointerException when no video device is selected.
        return dyteClient.selfModule.videoDevice!!
    }

    fun getSelfPeerMap(): HashMap<String, Any?>? {
        // When tabs is null the result is null; otherwise it is the map form of tabs.
        val peer = dyteClient.metaModule.tabs
        val peerMap = peer?.let { it.toMap() }
        return peerMap
    }

    fun selectVideoDevice(dyteVideoDevice: VideoDevice){
        dyteClient.selfModule.setVideoDevice(dyteVideoDevice)
    }

    fun selectAudioDeviceByName(name:String){
        // Matches the device type's display name exactly and case-sensitively; the first match is
        // applied and no match changes nothing.
        dyteClient.selfModule.audioDevices.firstOrNull { it.type.displayName == name }?.let { dyteClient.selfModule.setAudioDevice(it) }
    }

    /**
     * The "private" and "staggered" values come from method calls on the plugin, and the URL is
     * stored under "baseURL".
     */
    private fun pluginToMap(plugin: DytePlugin): Map<String, Any?> {
        return mapOf(
            "id" to plugin.id,
            "name" to plugin.name,
            "description" to plugin.description,
            "picture" to plugin.picture,
            "private" to plugin.isPrivate(),
            "staggered" to plugin.isStaggered(),
            "baseURL" to plugin.baseUrl,
        )
    }

}
