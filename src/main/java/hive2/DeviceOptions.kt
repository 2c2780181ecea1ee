/*
 * Configures a device with a handler factory, defaulting to HiveUnifiedPlan's factory.
 */
package hive2

import hive.handlers.HiveHandler
import hive.handlers.HiveUnifiedPlan

class DeviceOptions(
    private val handlerName: String = "UnifiedPlan",
    val handlerFactory: () -> HiveHandler = HiveUnifiedPlan.createFactory()
)
