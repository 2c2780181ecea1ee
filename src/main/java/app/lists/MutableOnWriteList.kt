/*
 * A mutable list that starts out sharing an empty read-only list and switches to its own ArrayList
 * on the first set, add or removeAt. getList hands out whichever list is current at the time of
 * the call.
 */
package app.lists

import java.io.Serializable
import java.util.RandomAccess
import kotlin.collections.AbstractMutableList

internal class MutableOnWriteList<T> :
  AbstractMutableList<T>(), RandomAccess, Serializable {
  private var original: List<T> = emptyList()
  private var current: List<T> = original

  override val size get() = current.size

  override fun get(index: Int) = current[index]

  override fun set(
    index: Int,
    element: T,
  ): T {
    // The identity check means no copy has been made yet, so the write first copies into a fresh
    // ArrayList. After that, current is always an ArrayList, so the cast below succeeds.
    if (current === original) {
      current = ArrayList(original)
    }
    return (current as ArrayList<T>).set(index, element)
  }

  override fun add(
    index: Int,
    element: T,
  ) {
    if (current === original) {
      current = ArrayList(original)
    }
    (current as ArrayList<T>).add(index, element)
  }

  override fun removeAt(index: Int): T {
    if (current === original) {
      current = ArrayList(original)
    }
    return (current as ArrayList<T>).removeAt(index)
  }

  /**
   * Returns the current list itself. Once any write has happened, later writes show up in a list
   * obtained earlier.
   */
  fun getList(): List<T> = current
}
