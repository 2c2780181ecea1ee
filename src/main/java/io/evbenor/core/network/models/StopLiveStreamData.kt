/*
 * Holds an optional message, and a missing JSON field decodes as null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopLiveStreamData(
    val message: String? = null
)
