package functions

/**
 * Wraps a function in a plain lambda, so callers hold a function value rather than the object
 * that implements it.
 */
object FunctionWrapper {
    fun <A, R> wrap(function: (A) -> R): (A) -> R = { function(it) }
}
