package extras

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {

  /**
   * [MutableExtras] is constructed with the data of other [Extras], allowing us to pre-populate
   * values we know we need.
   */
  init {
    // Copies the entries, so later set calls change only this map and never initialExtras.
    values.putAll(initialExtras.values)
  }

  /** Set a new value or override an existing value for the given key. */
  operator fun <T> set(key: Key<T>, value: T) {
    values[key] = value
  }

  override fun <T> get(key: Key<T>): T? {
    // Unchecked cast. set ties each stored value to its key's type parameter.
    return values[key] as T?
  }
}
