/*
 * Bundles four optional request strings, each null by default, so callers set only the ones they
 * need.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetRequestModel(
    val authToken: String? = null,
    val clientType: String? = null,
    val roomName: String? = null,
    val version: String? = null,
)
