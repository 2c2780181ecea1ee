package dyte.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Base of a socket service: one serial scope on which the service sends its requests and changes
 * its listeners, one at a time.
 */
abstract class BaseService {
    protected val serviceScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
}
