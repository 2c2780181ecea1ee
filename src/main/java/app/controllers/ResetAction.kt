/*
 * A stateless singleton that calls reset on the HiveBatch it receives.
 */
package app.controllers

import hive.HiveBatch

private object ResetAction : Function1<HiveBatch, Unit> {

    override operator fun invoke(it: HiveBatch) {
        it.reset()
    }
}
