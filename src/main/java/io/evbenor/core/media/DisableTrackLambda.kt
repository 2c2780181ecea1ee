/*
 * Function value that stops whichever stream control listener it is given.
 */
package io.evbenor.core.media

import listeners.StreamControlListener

internal val DisableTrackLambda: (StreamControlListener) -> Unit = { listener -> listener.stop() }
