/*
 * Holds a plugin's configuration decoded with kotlinx.serialization: metadata, its files, named
 * views and an optional content script.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Input may leave out views and contentScript, which have defaults; the nullable fields without
 * defaults must still be present.
 */
@Serializable
data class PluginConfigResponse(
  val name: String,
  val pluginId: String,
  val version: String,
  val description: String,
  val author: String?,
  val repository: String?,
  val tags: Array<String>,
  val picture: String,
  val url: String?,
  val files: PluginFiles,
  val views: Map<String, PluginView> = emptyMap(),
  val contentScript: String? = null,
)
