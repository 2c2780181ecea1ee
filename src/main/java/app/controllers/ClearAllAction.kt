/*
 * A stateless singleton that calls clear on the HiveBatch it receives.
 */
package app.controllers

import hive.HiveBatch

private object ClearAllAction : Function1<HiveBatch, Unit> {
    override operator fun invoke(it: HiveBatch) {
        it.clear()
    }
}
