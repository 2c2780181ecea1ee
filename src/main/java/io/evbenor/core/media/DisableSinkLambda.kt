package io.evbenor.core.media

import listeners.StreamControlListener as LiveStreamStateListener

/**
 * Listener action that turns the sink off; EnableSinkLambda is its counterpart.
 */
internal val DisableSinkLambda: (LiveStreamStateListener) -> Unit = { listener -> listener.stop() }
