/*
 * Carries an optional label and an untyped key-value map, both null by default.
 */
package media

class Options(
    var label: String? = null,
    var extras: Map<Any, Any>? = null
)
