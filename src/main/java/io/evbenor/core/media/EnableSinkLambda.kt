package io.evbenor.core.media

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Listener action that turns the sink on; DisableSinkLambda is its counterpart.
 */
internal val EnableSinkLambda: (LiveStreamStateListener) -> Unit = { listener -> listener.start() }
