/*
 * A stateless singleton that calls flushQueue on the HiveBatch it receives.
 */
package app.controllers

import hive.HiveBatch

private object FlushQueueAction : Function1<HiveBatch, Unit> {

    override operator fun invoke(it: HiveBatch) {
        it.flushQueue()
    }
}
