package app.middleware

import io.evbenor.core.media.RawFrame

/**
 * One step of the camera frame chain; returning null drops the frame.
 */
interface VideoMiddleware {
    fun process(frame: RawFrame): RawFrame?
}
