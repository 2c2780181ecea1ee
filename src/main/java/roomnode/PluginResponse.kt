package roomnode

import kotlinx.serialization.Serializable

/**
 * The room node's answer to adding or removing a plugin.
 */
@Serializable
internal data class PluginResponse(val success: Boolean = false)
