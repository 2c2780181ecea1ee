/*
 * Hosts a participant's snapshot view inside an inflated container and keeps it attached.
 * Construction inflates the layout, binds the snapshot once and registers an update listener that
 * rebinds it on a state change or a reconnect. stopListening removes that same listener through
 * the participant controller, so the host must call it when the view is disposed.
 */
package app.flutter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.media.DyteJoinedMeetingParticipant
import chat.download.R
import listeners.ParticipantUpdateListener

class ParticipantView(private val participant: DyteJoinedMeetingParticipant, context: Context) :
    FrameLayout(context) {
    private val container: FrameLayout
    private var updateListener: ParticipantUpdateListener? = null

    init {
        View.inflate(context, R.layout.participant_view, this)
        // The !! throws if the inflated layout has no participant_container.
        container = findViewById<FrameLayout>(R.id.participant_container)!!
        bindParticipant(participant)
        listenToParticipant()
    }

    // Re-attach the participant's view on these updates.
    private fun listenToParticipant() {
        // also keeps this exact listener instance in updateListener, since stopListening can
        // remove only the instance it was given.
        participant.addUpdateListener(object : ParticipantUpdateListener {
            override fun onStateChanged() {
                super.onStateChanged()
                bindParticipant(participant)
            }

            override fun onReconnected() {
                super.onReconnected()
                bindParticipant(participant)
            }
        }.also { updateListener = it })
    }

    /** Stops the updates, once the view is disposed. */
    fun stopListening() {
        updateListener?.let { participant.participantController.removeParticipantUpdateListener(participant, it) }
    }

    private fun bindParticipant(participant: DyteJoinedMeetingParticipant) {
        val child = participant.participantSnapshot
        // Clearing first leaves the container with one child, the current snapshot, after each
        // rebind.
        container.removeAllViews()
        // A view can only have one parent, so detach it first.
        (child.parent as? ViewGroup)?.removeView(child)
        container.addView(child)
        // Rendering is restarted on every bind, including rebinds triggered by the listener.
        child.renderVideo()
    }
}
