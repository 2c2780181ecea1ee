/*
 * A stateless singleton that calls clear on each HiveBatch passed in.
 */
package app.controllers

import hive.HiveBatch

private object SweepAction : Function1<HiveBatch, Unit> {

    override operator fun invoke(it: HiveBatch) {
        it.clear()
    }
}
