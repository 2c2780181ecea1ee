/*
 * Switches the platform audio into communication mode and steers output among speaker, earpiece,
 * wired headset and bluetooth SCO. start reads the present output devices into availableRoutes,
 * picks a route and applies it. refresh rereads the devices later and reports a changed list, and
 * setAudioRoute applies a route the caller chose. applyRoute is the one place that sets the
 * speakerphone and SCO flags and records selectedRoute, which keeps the two in step. Before start,
 * availableRoutes is empty, so a first refresh always reports a change, since readRoutes always
 * lists the speaker.
 */
package app.incall

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Puts the audio in call mode and picks the route (speaker, earpiece, wired headset, bluetooth).
 */
class InCallManager(private val activity: Activity, private val listener: InCallListener) {
    enum class AudioRoute { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Null until a route is applied. refresh sets it back to null when its route is no longer
     * listed.
     */
    private var selectedRoute: AudioRoute? = null
    private var availableRoutes: List<AudioRoute> = emptyList()

    /**
     * Video calls start on the speaker, audio-only calls on the earpiece; a headset wins over both.
     */
    fun start(media: String, auto: Boolean, ringback: String) {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        availableRoutes = readRoutes()
        // The order of checks sets the priority: bluetooth, then wired headset, then speaker for
        // video or when there is no earpiece, else earpiece. For example, an audio call on a
        // telephony device with no headset reads [SPEAKER_PHONE, EARPIECE] and picks EARPIECE.
        val preferred = when {
            AudioRoute.BLUETOOTH in availableRoutes -> AudioRoute.BLUETOOTH
            AudioRoute.WIRED_HEADSET in availableRoutes -> AudioRoute.WIRED_HEADSET
            media == "video" || AudioRoute.EARPIECE !in availableRoutes -> AudioRoute.SPEAKER_PHONE
            else -> AudioRoute.EARPIECE
        }
        applyRoute(preferred)
    }

    /**
     * Reads the routes again and tells the listener when they changed.
     */
    fun refresh() {
        val routes = readRoutes()
        // The list comparison is order-sensitive, but readRoutes always adds routes in the same
        // fixed order, so only a different set of routes counts as a change.
        if (routes != availableRoutes) {
            availableRoutes = routes
            // Only forgets the selection; no other route is applied, so the AudioManager flags
            // keep their last values.
            if (selectedRoute !in routes) selectedRoute = null
            listener.onCallEvent("onAudioDeviceChanged", routes)
        }
    }

    fun getSelectedRoute(): AudioRoute? = selectedRoute

    fun getAvailableRoutes(): List<AudioRoute> = availableRoutes

    fun setAudioRoute(route: AudioRoute) {
        // An already selected route skips both the reapply and the listener event.
        if (route == selectedRoute) return
        applyRoute(route)
        listener.onCallEvent("onAudioDeviceChanged", route)
    }

    private fun applyRoute(route: AudioRoute) {
        audioManager.isSpeakerphoneOn = route == AudioRoute.SPEAKER_PHONE
        if (route == AudioRoute.BLUETOOTH) audioManager.startBluetoothSco() else audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = route == AudioRoute.BLUETOOTH
        selectedRoute = route
    }

    private fun readRoutes(): List<AudioRoute> {
        val types = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type }
        // The speaker is always listed and the earpiece only with telephony. Any of the three
        // wired or USB headset types gives a single WIRED_HEADSET entry.
        val routes = arrayListOf(AudioRoute.SPEAKER_PHONE)
        if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) routes.add(AudioRoute.EARPIECE)
        if (types.any { it == AudioDeviceInfo.TYPE_WIRED_HEADSET || it == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it == AudioDeviceInfo.TYPE_USB_HEADSET }) {
            routes.add(AudioRoute.WIRED_HEADSET)
        }
        if (types.any { it == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }) routes.add(AudioRoute.BLUETOOTH)
        return routes
    }
}
