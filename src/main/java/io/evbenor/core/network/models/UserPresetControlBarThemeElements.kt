/*
 * Nine optional flags for control bar elements, serializable with kotlinx.serialization and
 * mutable after decoding.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Fields absent from the decoded input default to null.
 */
@Serializable
data class UserPresetControlBarThemeElements(
    var plugins: Boolean? = null,
    var screenshare: Boolean? = null,
    var invite: Boolean? = null,
    var participants: Boolean? = null,
    var chat: Boolean? = null,
    var reactions: Boolean? = null,
    var polls: Boolean? = null,
    var fullscreen: Boolean? = null,
    var layout: Boolean? = null
)
