/*
 * Suspends while the given consumer resumes; this only wraps resume().
 */
package io.evbenor.core.media

import hive2.HiveConsumer

internal suspend fun resumeTrackCoroutine(consumer: HiveConsumer) {
    consumer.resume()
}
