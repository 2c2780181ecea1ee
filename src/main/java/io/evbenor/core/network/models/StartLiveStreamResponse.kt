/*
 * Response envelope whose data defaults to null, so a missing key still decodes.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StartLiveStreamResponse(
  val data: LiveStreamData? = null
)
