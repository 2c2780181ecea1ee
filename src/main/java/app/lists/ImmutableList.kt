/*
 * Wraps a snapshot of a given list as a read-only, random-access, serializable list.
 */
package app.lists

import java.io.Serializable
import java.util.RandomAccess
import kotlin.collections.AbstractList

class ImmutableList<T>(
  list: List<T>,
) : AbstractList<T>(), RandomAccess, Serializable {
  /**
   * Copied on construction, so later changes to the source list are not seen here.
   */
  private val items = ArrayList<T>(list)
  override val size get() = items.size

  override fun get(index: Int) = items[index]

  override fun toArray(): Array<Any?> = items.toTypedArray<Any?>()
}
