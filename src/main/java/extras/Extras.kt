/*
 * Typed key lookup base class, where EmptyExtras returns null for every key.
 */
package extras

abstract class Extras {

  abstract operator fun <T> get(key: Key<T>): T?

  object EmptyExtras : Extras() {
    override fun <T> get(key: Key<T>): T? {
      return null
    }
  }

  interface Key<T>

  internal val values = mutableMapOf<Key<*>, Any?>()
}
