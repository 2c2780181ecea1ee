/*
 * Serializable model holding the list of PluginDataResponse items that MultiplePluginResponse
 * nests under data.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MultiplePluginResponsePlugins(
    val plugins: List<PluginDataResponse>
)
