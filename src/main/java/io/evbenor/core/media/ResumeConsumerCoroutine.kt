/*
 * Asks the given hive's socket handler to toggle a consumer as the request describes.
 */
package io.evbenor.core.media

import media.edge.ConsumerToggleRequest

internal suspend fun resumeConsumerCoroutine(dyte: DyteHive, consumerRequest: ConsumerToggleRequest) {
    val socketHandler = dyte.socketHandler
    socketHandler.toggleConsumer(consumerRequest)
}
