/*
 * Holds a response whose "data" key carries one LiveStreamData; visible only within this module.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ActiveLiveStreamResponse(val data: LiveStreamData)
