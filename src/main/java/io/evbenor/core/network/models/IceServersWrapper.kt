/*
 * Serializable wrapper holding a required list of ICE server entries.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class IceServersWrapper(
    val iceServers: List<IceServerData>,
)
