/*
 * Serializable payload whose only field is the token string, under the key token.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthDataResponse(val token: String)
