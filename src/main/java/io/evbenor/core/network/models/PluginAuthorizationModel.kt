/*
 * Holds a room name and peer id, serialized together by kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthorizationModel(
    val roomName: String,
    val peerId: String
)
