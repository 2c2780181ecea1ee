/*
 * Serializable wrapper that nests the token payload under the JSON key data.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthResponse(val data: PluginAuthDataResponse)
