/*
 * Puts video and screenshare permission objects beside a plain audio flag; any field that is
 * missing decodes to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetProducePermissions(
    val video: UserPresetVideoPermissions? = null,
    val audio: Boolean? = null,
    val screenshare: UserPresetScreenSharePermissions? = null
)
