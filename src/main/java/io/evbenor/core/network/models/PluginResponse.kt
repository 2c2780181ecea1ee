/*
 * Wraps the plugin record under a top-level data key, so decoding needs that envelope.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginResponse(
    val data: PluginDataResponse
)
