/*
 * Outer stop-live-stream response whose data object may be omitted, decoding as null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopLiveStreamResponse(
    val data: StopLiveStreamData? = null
)
