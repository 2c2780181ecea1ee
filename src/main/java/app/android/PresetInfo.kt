package app.android

import kotlinx.serialization.json.JsonObject

/**
 * Receives what a plugin page sends.
 */
interface PresetInfo {
    fun onMessageReceived(message: JsonObject)
    fun onFileChooserRequested()
}
