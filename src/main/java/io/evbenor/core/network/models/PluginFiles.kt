/*
 * Two string arrays decoded from JSON: include is required, and exclude may be null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginFiles(
    val include: Array<String>,
    val exclude: Array<String>?,
)
