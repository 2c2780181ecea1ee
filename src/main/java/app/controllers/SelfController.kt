/*
 * Keeps the local participant's joined and stage flags and routes self's mute, unmute and
 * screen-share requests. Each request goes to the media session when one is set, and otherwise to
 * the room-node media. Device queries and changes go to the platform media utils, and every
 * successful change is announced to the LiveStreamStateListener listeners through emitEvent.
 */
package app.controllers

import app.media.DyteAudioDevice
import app.media.SelfParticipant
import app.media.VideoDevice
import app.media.WaitListStatus
import kotlinx.coroutines.launch
import events.EventEmitter
import listeners.LiveStreamStateListener
import middleware.MediaHive
import socket.RoomNodeSocketService

/**
 * The local participant: its joined state, its media and devices, and the self listeners.
 */
class SelfController(
    private val controllerContainer: MeetingComponents
) : EventEmitter<LiveStreamStateListener>() {
    /**
     * This must be assigned before any method that reads it is called; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selfParticipant: SelfParticipant

    /**
     * The media session of self, set once the media transport is built.
     */
    var mediaSession: MediaHive? = null
    /** The media of a room-node join, which has no media session; its consumers reach it too. */
    internal var roomNodeMedia: RoomNodeMedia? = null
    var isRoomJoined = false
    var isStageMuted = false

    val roomNodeSocketService: RoomNodeSocketService
        get() = controllerContainer.roomNodeSocketService

    private val mediaUtils
        get() = controllerContainer.platformUtilsProvider.mediaUtils

    fun isWaitlisted(): Boolean = selfParticipant.waitListStatus == WaitListStatus.WAITING

    fun isAudioAllowed(): Boolean = selfParticipant.permissions2.media.audioAllowed

    fun isVideoAllowed(): Boolean = selfParticipant.permissions2.media.videoAllowed

    fun notifyListeners(event: (LiveStreamStateListener) -> Unit) = emitEvent(event)

    suspend fun enableAudio() {
        if (!isAudioAllowed()) return
        // The media session's result decides when there is a session; otherwise the room-node
        // setSending result decides. If neither is set, the chain gives null, and null != false is
        // true, so the flag is still set and listeners hear true. Only an explicit false keeps the
        // state unchanged.
        if ((mediaSession?.unmuteSelfAudio() ?: roomNodeMedia?.setSending("audio", true)) != false) {
            selfParticipant.isAudioEnabled = true
            emitEvent { it.onAudioUpdated(true) }
        }
    }

    suspend fun disableAudio() {
        // Unlike enableAudio, muting has no permission check, so turning audio off is never
        // blocked by permissions2.
        if ((mediaSession?.muteSelfAudio() ?: roomNodeMedia?.setSending("audio", false)) != false) {
            selfParticipant.isAudioEnabled = false
            emitEvent { it.onAudioUpdated(false) }
        }
    }

    suspend fun enableVideo() {
        if (!isVideoAllowed()) return
        // The room-node path uses the same call for on and off, and setSending there returns true
        // once its lock is released.
        if ((mediaSession?.unmuteSelfVideo() ?: roomNodeMedia?.setSending("video", true)) != false) {
            selfParticipant.isVideoEnabled = true
            emitEvent { it.onVideoUpdated(true) }
        }
    }

    suspend fun disableVideo() {
        if ((mediaSession?.muteSelfVideo() ?: roomNodeMedia?.setSending("video", false)) != false) {
            selfParticipant.isVideoEnabled = false
            emitEvent { it.onVideoUpdated(false) }
        }
    }

    /** The capture prompt comes first; once it is accepted, the media session (or room-node media) shares the screen. */
    fun enableScreenshare() {
        // Only the capture prompt is started here, and nothing is emitted. The share itself begins
        // in a later step once the prompt is accepted.
        io.evbenor.core.media.UserMedia.start(this)
    }

    suspend fun disableScreenshare() {
        // The room-node media is asked only when the media session call gives null, which includes
        // the case where there is no session.
        mediaSession?.stopShareScreen("Stopped by user") ?: roomNodeMedia?.stopShareScreen()
    }

    fun getAudioDevices(): List<DyteAudioDevice> = mediaUtils.audioDevices

    fun refreshDevices() = mediaUtils.refreshDevices()

    fun getVideoDevices(): List<VideoDevice> = mediaUtils.videoDevices

    fun getSelectedAudioDevice(): DyteAudioDevice = mediaUtils.currentAudioDevice

    fun getSelectedVideoDevice(): VideoDevice? = mediaUtils.currentVideoDevice

    fun setAudioDevice(audioDevice: DyteAudioDevice) {
        mediaUtils.setAudioDevice(audioDevice)
        // The device is switched before listeners are told, so a listener that reads
        // getSelectedAudioDevice sees the new one.
        emitEvent { it.onAudioDevicesUpdated() }
    }

    fun setVideoDevice(videoDevice: VideoDevice) {
        mediaUtils.setVideoDevice(videoDevice)
        emitEvent { it.onVideoDeviceChanged(videoDevice) }
    }
}
