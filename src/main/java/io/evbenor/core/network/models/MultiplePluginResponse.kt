/*
 * Serializable model whose data field holds MultiplePluginResponsePlugins, the object that carries
 * the plugin list.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MultiplePluginResponse(
    val data: MultiplePluginResponsePlugins
)
