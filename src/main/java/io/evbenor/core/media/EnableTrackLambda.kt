/*
 * Function value that starts whichever stream control listener it is given.
 */
package io.evbenor.core.media

import listeners.StreamControlListener

internal val EnableTrackLambda: (StreamControlListener) -> Unit = { listener -> listener.start() }
