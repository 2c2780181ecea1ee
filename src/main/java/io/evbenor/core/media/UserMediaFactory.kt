package io.evbenor.core.media

/**
 * Gives the platform's UserMedia, the one the UserMedia companion forwards to.
 */
internal object UserMediaFactory {
    fun create(): UserMedia = DyteUserMediaImpl
}
