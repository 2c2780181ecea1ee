/*
 * Serializable pair of strings, url and suggestedPosition, both reassignable after construction.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginView(var url: String, var suggestedPosition: String)
