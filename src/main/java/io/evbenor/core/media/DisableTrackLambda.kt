package io.evbenor.core.media

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Listener action that turns the track off; EnableTrackLambda is its counterpart.
 */
internal val DisableTrackLambda: (LiveStreamStateListener) -> Unit = { listener -> listener.stop() }
