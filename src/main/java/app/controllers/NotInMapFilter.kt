/*
 * True for a string absent from the map's keys, whatever the mapped values.
 */
package app.controllers

private class NotInMapFilter(private val map: Map<String, Boolean>) : Function1<String, Boolean> {

    override operator fun invoke(it: String): Boolean {
        return !map.containsKey(it)
    }
}
