package dyte.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

/**
 * Base of a socket service: one serial scope on which the service sends its requests and changes
 * its listeners, one at a time.
 */
abstract class BaseService {
    protected val serviceScope = CoroutineScope(newSingleThreadContext("ServiceScope"))
}
