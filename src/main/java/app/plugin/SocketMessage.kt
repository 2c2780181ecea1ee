package app.plugin

import kotlinx.serialization.json.JsonObject

/**
 * A message between a plugin page and the host, as the page posts it: type, uuid and payload.
 */
data class SocketMessage(val data: JsonObject)
