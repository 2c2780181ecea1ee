package io.evbenor.core.media

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Listener action that turns the track on; DisableTrackLambda is its counterpart.
 */
internal val EnableTrackLambda: (LiveStreamStateListener) -> Unit = { listener -> listener.start() }
