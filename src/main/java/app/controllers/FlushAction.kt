/*
 * A stateless singleton that calls flush on the HiveBatch it receives.
 */
package app.controllers

import hive.HiveBatch

private object FlushAction : Function1<HiveBatch, Unit> {
    override operator fun invoke(it: HiveBatch) {
        it.flush()
    }
}
