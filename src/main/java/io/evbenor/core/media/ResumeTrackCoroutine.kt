package io.evbenor.core.media

import hive2.HiveConsumer

/**
 * Resumes the given consumer.
 */
internal suspend fun resumeTrackCoroutine(consumer: HiveConsumer) {
    consumer.resume()
}
